/*
 * Keeps one live MCP session per server id. connect opens the transport, runs the initialize
 * handshake, sends the initialized notification, then caches tools/list with the connection.
 * Definitions sent to the model and calls coming back both use fullName, so its sanitising and
 * truncation apply on both sides. Each connect and disconnect writes the runtime state through the
 * DAO.
 */
package com.selvoria.app.data.local.ai

import com.google.gson.Gson
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import com.selvoria.app.data.local.LocalLogger
import com.selvoria.app.data.local.db.LocalMcpServerEntity
import com.selvoria.app.data.local.db.McpServerDao
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import okhttp3.OkHttpClient
import java.time.Instant
import java.util.concurrent.ConcurrentHashMap

/**
 * 本地 MCP 客户端：连接 MCP 服务（streamable-http：url + headers_json；stdio：command + args_json +
 * env_json），握手后取工具列表，把连接状态写回 local_mcp_servers。工具以 mcp__<服务名>__<工具名> 的
 * 全名交给模型，调用时按全名找回服务与工具。
 */
class LocalMcpRuntime(private val dao: McpServerDao, private val http: OkHttpClient) {
    /**
     * The tool list fetched at connect time stays unchanged until the next connect.
     */
    private class Connection(val server: LocalMcpServerEntity, val session: McpTransportSession, val tools: List<JsonObject>)

    private val gson = Gson()
    private val connections = ConcurrentHashMap<String, Connection>()

    /** 连接（已连接则重连）并返回工具数；失败时抛出，状态记为未连接。 */
    suspend fun connect(server: LocalMcpServerEntity): Int = withContext(Dispatchers.IO) {
        /**
         * Any existing session for this id is closed first, so reconnecting never leaves two open.
         */
        disconnect(server.id)
        val session = open(server)
        try {
            val init = session.request("initialize", JsonObject().apply {
                addProperty("protocolVersion", PROTOCOL_VERSION)
                add("capabilities", JsonObject())
                add("clientInfo", JsonObject().apply {
                    addProperty("name", "selvoria")
                    addProperty("version", "1.0")
                })
            })
            // Uses the version the server returns, or the client's own constant when the reply
            // omits it.
            session.protocolVersion = init.get("protocolVersion")?.asString ?: PROTOCOL_VERSION
            session.notify("notifications/initialized", JsonObject())
            // A reply without a tools array counts as zero tools, not a failure.
            val tools = session.request("tools/list", JsonObject()).getAsJsonArray("tools")?.map { it.asJsonObject }.orEmpty()
            connections[server.id] = Connection(server, session, tools)
            dao.setRuntimeState(server.id, true, tools.size, Instant.now().toString())
            LocalLogger.i("LocalMcpRuntime", "已连接 MCP ${server.name}：${tools.size} 个工具")
            tools.size
        } catch (e: Exception) {
            // On failure the session is closed and the server is marked disconnected with zero
            // tools, keeping its previous connection time. The exception then reaches the caller.
            session.close()
            dao.setRuntimeState(server.id, false, 0, server.lastConnectedAt.orEmpty())
            throw e
        }
    }

    suspend fun disconnect(serverId: String) = withContext(Dispatchers.IO) {
        val connection = connections.remove(serverId) ?: return@withContext
        connection.session.close()
        // Keeps the closed connection's tool count, and stores the current time when no earlier
        // connection time exists.
        dao.setRuntimeState(serverId, false, connection.tools.size, connection.server.lastConnectedAt ?: Instant.now().toString())
    }

    fun isConnected(serverId: String): Boolean = connections.containsKey(serverId)

    /** 已连接服务的工具（name、description、inputSchema）。 */
    fun listTools(serverId: String): List<JsonObject> = connections[serverId]?.tools.orEmpty()

    fun getOpenAiToolDefinitions(serverIds: Set<String>): List<Map<String, Any>> =
        connections.filterKeys { it in serverIds }.values.flatMap { c ->
            c.tools.map { tool ->
                val name = tool.get("name").asString
                // A tool without an inputSchema gets an empty object schema.
                @Suppress("UNCHECKED_CAST")
                val schema = tool.getAsJsonObject("inputSchema")?.let { gson.fromJson(it, Map::class.java) as Map<String, Any> }
                    ?: mapOf("type" to "object", "properties" to emptyMap<String, Any>())
                mapOf(
                    "type" to "function",
                    "function" to mapOf(
                        "name" to fullName(c.server, name),
                        "description" to "[MCP ${c.server.name}] ${tool.get("description")?.asString.orEmpty()}",
                        "parameters" to schema,
                    ),
                )
            }
        }

    /** 按全名调用一个 MCP 工具（阻塞）；结果为 {success, content}，失败时为 {success: false, error}。 */
    fun executeByFullName(name: String, arguments: Map<String, Any?>): Map<String, Any?> {
        // The first connection holding a tool with this full name wins. The original tool name is
        // then recovered for the tools/call request.
        val connection = connections.values.firstOrNull { c -> c.tools.any { fullName(c.server, it.get("name").asString) == name } }
            ?: return mapOf("success" to false, "error" to "没有已连接的 MCP 工具：$name")
        val tool = connection.tools.first { fullName(connection.server, it.get("name").asString) == name }.get("name").asString
        return try {
            val result = connection.session.request("tools/call", JsonObject().apply {
                addProperty("name", tool)
                add("arguments", gson.toJsonTree(arguments))
            })
            // Text parts give their text and any other part gives its raw JSON, joined with
            // newlines.
            val text = result.getAsJsonArray("content")?.mapNotNull { part ->
                part.asJsonObject.let { if (it.get("type")?.asString == "text") it.get("text")?.asString else it.toString() }
            }.orEmpty().joinToString("\n")
            // A result flagged isError becomes a failure, with the collected text as the error.
            val isError = result.get("isError")?.asBoolean == true
            if (isError) mapOf("success" to false, "error" to text) else mapOf("success" to true, "content" to text)
        } catch (e: Exception) {
            // Exceptions become a failure map instead of propagating, using the message or else
            // the class name.
            LocalLogger.w("LocalMcpRuntime", "MCP 工具 $name 调用失败", e)
            mapOf("success" to false, "error" to (e.message ?: e.javaClass.simpleName))
        }
    }

    suspend fun callTool(name: String, arguments: Map<String, Any?>): Map<String, Any?> =
        withContext(Dispatchers.IO) { executeByFullName(name, arguments) }

    /**
     * Only "stdio" (any case) starts a process. Every other transport value is treated as
     * streamable HTTP.
     */
    private fun open(server: LocalMcpServerEntity): McpTransportSession =
        if (server.transport.equals("stdio", ignoreCase = true)) {
            StdioMcpSession(
                server.command?.takeIf { it.isNotBlank() } ?: throw IllegalArgumentException("stdio MCP 缺少 command"),
                stringList(server.argsJson),
                stringMap(server.envJson),
            )
        } else {
            StreamableHttpMcpSession(http, server.url?.takeIf { it.isNotBlank() } ?: throw IllegalArgumentException("MCP 缺少 url"), stringMap(server.headersJson))
        }

    /**
     * Characters in the server name other than letters, digits, underscore and hyphen become
     * underscores, and the whole name is cut to 64 characters. Server "My Tools" with tool read
     * gives mcp__My_Tools__read.
     */
    private fun fullName(server: LocalMcpServerEntity, tool: String): String =
        "mcp__${server.name.replace(Regex("[^A-Za-z0-9_-]"), "_")}__$tool".take(64)

    /**
     * Null or malformed JSON gives an empty list; stringMap likewise gives an empty map.
     */
    private fun stringList(json: String?): List<String> =
        runCatching { JsonParser.parseString(json).asJsonArray.map { it.asString } }.getOrDefault(emptyList())

    private fun stringMap(json: String?): Map<String, String> =
        runCatching { JsonParser.parseString(json).asJsonObject.entrySet().associate { (k, v) -> k to v.asString } }.getOrDefault(emptyMap())

    private companion object {
        const val PROTOCOL_VERSION = "2025-03-26"
    }
}
