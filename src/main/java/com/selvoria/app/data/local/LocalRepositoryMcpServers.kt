/*
 * Persists MCP server settings in the local table, with headers, args and env kept as JSON text,
 * and keeps localMcpRuntime in step with it. Saving an existing server, disabling one or deleting
 * one first drops its live connection. The connected flag on returned servers is asked of the
 * runtime on each conversion and is never stored.
 */
package com.selvoria.app.data.local

import com.google.gson.reflect.TypeToken
import com.selvoria.app.data.local.db.LocalMcpServerEntity
import com.selvoria.app.data.model.McpServer
import java.util.UUID

// MCP 服务器（本地模式存在 local_mcp_servers，连接由 localMcpRuntime 持有）。

private inline fun <reified T> LocalRepository.parse(json: String?, empty: T): T =
    json?.let { runCatching { gson.fromJson<T>(it, object : TypeToken<T>() {}.type) }.getOrNull() } ?: empty

/**
 * toolCount comes from the row. Header, arg and env columns that are null or fail to parse become
 * an empty map or list.
 */
private fun LocalRepository.toMcpServer(e: LocalMcpServerEntity) = McpServer(
    id = e.id, enabled = e.enabled, name = e.name, transport = e.transport, description = e.description,
    autoConnect = e.autoConnect, connected = localMcpRuntime.isConnected(e.id), toolCount = e.toolCount,
    url = e.url, headers = parse(e.headersJson, emptyMap()), command = e.command,
    args = parse(e.argsJson, emptyList()), env = parse(e.envJson, emptyMap()),
)

suspend fun LocalRepository.listMcpServers(): List<McpServer> = db.mcpServerDao().listAll().map(::toMcpServer)

/** [server].id 为空时新建；保存后旧连接断开（配置可能已变）。 */
suspend fun LocalRepository.saveMcpServer(server: McpServer): McpServer {
    // An empty id means create. A non-empty id with no stored row also creates, but under a new
    // random id, not the given one.
    val old = server.id.takeIf { it.isNotEmpty() }?.let { db.mcpServerDao().getById(it) }
    // toolCount, createdAt and lastConnectedAt are taken from the old row, so editing a server's
    // settings keeps them.
    val e = LocalMcpServerEntity(
        id = old?.id ?: UUID.randomUUID().toString(), name = server.name, transport = server.transport,
        description = server.description, enabled = server.enabled, autoConnect = server.autoConnect,
        toolCount = old?.toolCount ?: 0, url = server.url, headersJson = gson.toJson(server.headers),
        command = server.command, argsJson = gson.toJson(server.args), envJson = gson.toJson(server.env),
        createdAt = old?.createdAt ?: nowIso(), lastConnectedAt = old?.lastConnectedAt,
    )
    // Dropping the connection before writing means the next connect uses the new settings. A new
    // server has nothing to disconnect.
    if (old != null) localMcpRuntime.disconnect(e.id)
    db.mcpServerDao().upsert(e)
    return toMcpServer(e)
}

suspend fun LocalRepository.deleteMcpServer(id: String) {
    // Disconnecting first means no live connection is left for a row that no longer exists.
    localMcpRuntime.disconnect(id)
    db.mcpServerDao().deleteById(id)
}

/** 停用时断开连接。 */
suspend fun LocalRepository.setMcpServerEnabled(id: String, enabled: Boolean): McpServer {
    // An unknown id throws. Enabling only stores the flag and does not connect; connecting is done
    // separately through connectMcpServer.
    val e = (db.mcpServerDao().getById(id) ?: throw NoSuchElementException(id)).copy(enabled = enabled)
    if (!enabled) localMcpRuntime.disconnect(id)
    db.mcpServerDao().upsert(e)
    return toMcpServer(e)
}

/** 连接并列出工具；返回工具数。 */
suspend fun LocalRepository.connectMcpServer(id: String): Int =
    localMcpRuntime.connect(db.mcpServerDao().getById(id) ?: throw NoSuchElementException(id))

suspend fun LocalRepository.disconnectMcpServer(id: String) = localMcpRuntime.disconnect(id)

/** 已连接服务器的工具名（未连接时为空）。 */
fun LocalRepository.mcpServerTools(id: String): List<String> =
    localMcpRuntime.listTools(id).map { it.get("name").asString }
