package com.selvoria.app.data.model

/** An MCP server entry; the toggle sends the inverse of [enabled]. */
data class McpServer(
    val id: String = "",
    val enabled: Boolean = true,
)
