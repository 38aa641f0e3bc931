package com.selvoria.app.data.model

import com.google.gson.JsonElement

/** Body of a create/update-tool call. */
data class ToolRequest(
    val name: String,
    val description: String? = null,
    val enabled: Boolean = true,
    val parameters: JsonElement? = null,
    val implementation: JsonElement? = null,
)
