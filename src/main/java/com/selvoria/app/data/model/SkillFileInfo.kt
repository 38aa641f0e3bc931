package com.selvoria.app.data.model

/** A file in a skill's storage; [type] is the group it is listed under. */
data class SkillFileInfo(
    val type: String = "",
    val path: String = "",
)
