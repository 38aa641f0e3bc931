/*
 * Room entity holding one server configuration per row, with the HTTP fields and the STDIO fields
 * side by side; every one of them is nullable, so a row may carry either set.
 */
package com.selvoria.app.data.local.db

import androidx.room.ColumnInfo
import androidx.room.Entity
import androidx.room.PrimaryKey

/**
 * Defaults give a new row streamable-http transport, enabled, not auto-connecting, not connected
 * and zero tools; headers, args and env are JSON text, and lastConnectedAt stays null until it is
 * written.
 */
@Entity(tableName = "local_mcp_servers")
data class LocalMcpServerEntity(
    @PrimaryKey val id: String,
    val name: String,
    val transport: String = "streamable-http",
    val description: String? = null,
    val enabled: Boolean = true,
    @ColumnInfo(name = "auto_connect") val autoConnect: Boolean = false,
    val connected: Boolean = false,
    @ColumnInfo(name = "tool_count") val toolCount: Int = 0,
    // HTTP 传输参数
    val url: String? = null,
    @ColumnInfo(name = "headers_json") val headersJson: String? = null,
    // STDIO 传输参数
    val command: String? = null,
    @ColumnInfo(name = "args_json") val argsJson: String? = null,
    @ColumnInfo(name = "env_json") val envJson: String? = null,
    val builtin: Boolean = false,
    @ColumnInfo(name = "created_at") val createdAt: String,
    @ColumnInfo(name = "last_connected_at") val lastConnectedAt: String? = null
)
