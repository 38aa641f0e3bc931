package com.selvoria.app.data.model

import com.google.gson.JsonElement
import com.google.gson.annotations.SerializedName

/** Body of a create/update-skill call, with the SKILL.md and reference.md texts. */
data class SkillRequest(
    val name: String,
    val description: String? = null,
    val aliases: List<String> = emptyList(),
    val enabled: Boolean = true,
    val parameters: JsonElement? = null,
    @SerializedName("skill_md") val skillMd: String = "",
    @SerializedName("reference_md") val referenceMd: String = "",
)
