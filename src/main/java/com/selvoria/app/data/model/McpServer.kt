package com.selvoria.app.data.model

import com.google.gson.annotations.SerializedName

/**
 * An MCP server entry; the toggle sends the inverse of [enabled]. [transport] is
 * "streamable-http" ([url], [headers]) or "stdio" ([command], [args], [env]).
 */
data class McpServer(
    val id: String = "",
    val enabled: Boolean = true,
    val name: String = "",
    val transport: String = "streamable-http",
    val description: String? = null,
    @SerializedName("auto_connect") val autoConnect: Boolean = false,
    val connected: Boolean = false,
    @SerializedName("tool_count") val toolCount: Int = 0,
    val url: String? = null,
    val headers: Map<String, String> = emptyMap(),
    val command: String? = null,
    val args: List<String> = emptyList(),
    val env: Map<String, String> = emptyMap(),
)
