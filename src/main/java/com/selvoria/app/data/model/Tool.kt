package com.selvoria.app.data.model

import com.google.gson.JsonElement
import com.google.gson.annotations.SerializedName

/** A tool definition; mirrors a `local_tools` row in local mode, with the JSON columns parsed. */
data class Tool(
    val id: String? = null,
    val name: String = "",
    val description: String? = null,
    val enabled: Boolean = true,
    val parameters: JsonElement? = null,
    val implementation: JsonElement? = null,
    val builtin: Boolean = false,
    @SerializedName("created_at") val createdAt: String? = null,
)
