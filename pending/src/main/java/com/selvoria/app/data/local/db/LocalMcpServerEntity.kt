package com.selvoria.app.data.local.db

/**
 * Holds fields for both transports: HTTP uses url and headersJson, STDIO uses command, argsJson
 * and envJson; all are nullable.
 */
data class LocalMcpServerEntity(
    val id: String,
    val name: String,
    val transport: String = "streamable-http",
    val description: String? = null,
    val enabled: Boolean = true,
    val autoConnect: Boolean = false,
    val connected: Boolean = false,
    val toolCount: Int = 0,
    // HTTP 传输参数
    val url: String? = null,
    val headersJson: String? = null,
    // STDIO 传输参数
    val command: String? = null,
    val argsJson: String? = null,
    val envJson: String? = null,
    val builtin: Boolean = false,
    val createdAt: String,
    val lastConnectedAt: String? = null
)
