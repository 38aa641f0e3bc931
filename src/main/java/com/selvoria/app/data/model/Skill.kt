package com.selvoria.app.data.model

import com.google.gson.JsonElement
import com.google.gson.annotations.SerializedName

/**
 * A skill; its [name] also names its storage directory (SKILL.md, reference.md). Mirrors a
 * `local_skills` row in local mode, with the JSON columns parsed.
 */
data class Skill(
    val id: String? = null,
    val name: String = "",
    val description: String? = null,
    val aliases: List<String> = emptyList(),
    val enabled: Boolean = true,
    val parameters: JsonElement? = null,
    @SerializedName("created_at") val createdAt: String? = null,
)
