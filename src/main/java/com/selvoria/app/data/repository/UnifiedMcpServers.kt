/*
 * MCP server management for both modes. Local mode calls the local runtime functions directly.
 * Remote mode reads some fields from JSON replies: tool_count becomes the connect result,
 * defaulting to 0, and the tools array becomes a list of strings. A reply of an unexpected shape
 * throws inside call and comes back as an Error.
 */
package com.selvoria.app.data.repository

import com.selvoria.app.data.local.connectMcpServer
import com.selvoria.app.data.local.deleteMcpServer
import com.selvoria.app.data.local.disconnectMcpServer
import com.selvoria.app.data.local.listMcpServers
import com.selvoria.app.data.local.mcpServerTools
import com.selvoria.app.data.local.saveMcpServer
import com.selvoria.app.data.local.setMcpServerEnabled
import com.selvoria.app.data.model.McpServer

// MCP 服务器：本地模式由 localMcpRuntime 连接，服务器模式走 api/mcp/servers。

suspend fun UnifiedRepository.listMcpServers(): Resource<List<McpServer>> =
    either(onLocal = { listMcpServers() }, onRemote = { call { listMcpServers() } })

/**
 * One save call serves both create and update in each mode.
 */
suspend fun UnifiedRepository.saveMcpServer(server: McpServer): Resource<McpServer> =
    either(onLocal = { saveMcpServer(server) }, onRemote = { call { saveMcpServer(server) } })

/**
 * Deletes the server entry through either and returns Unit.
 */
suspend fun UnifiedRepository.deleteMcpServer(id: String): Resource<Unit> =
    either(onLocal = { deleteMcpServer(id) }, onRemote = { call { deleteMcpServer(id) } })

/**
 * The remote body is {"enabled": true or false}; both modes return the updated server.
 */
suspend fun UnifiedRepository.setMcpServerEnabled(id: String, enabled: Boolean): Resource<McpServer> = either(
    onLocal = { setMcpServerEnabled(id, enabled) },
    onRemote = { call { setMcpServerEnabled(id, mapOf("enabled" to enabled)) } },
)

/** 返回工具数。 */
suspend fun UnifiedRepository.connectMcpServer(id: String): Resource<Int> = either(
    onLocal = { connectMcpServer(id) },
    onRemote = { call { connectMcpServer(id).get("tool_count")?.asInt ?: 0 } },
)

/**
 * Disconnects through either and returns Unit in both modes.
 */
suspend fun UnifiedRepository.disconnectMcpServer(id: String): Resource<Unit> =
    either(onLocal = { disconnectMcpServer(id) }, onRemote = { call { disconnectMcpServer(id) } })

/**
 * Remote mode reads the "tools" array and converts each element with asString, so each entry must
 * be a JSON string.
 */
suspend fun UnifiedRepository.mcpServerTools(id: String): Resource<List<String>> = either(
    onLocal = { mcpServerTools(id) },
    onRemote = { call { listMcpServerTools(id).getAsJsonArray("tools").map { it.asString } } },
)
