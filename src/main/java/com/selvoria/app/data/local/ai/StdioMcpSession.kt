/*
 * Spawns an MCP server process and exchanges newline-delimited JSON-RPC over its stdin and stdout,
 * discarding stderr. request numbers each message from an atomic counter, writes it, and then
 * reads lines until one carries that id; notify writes without an id. Both methods are
 * synchronized on the instance, so writes never interleave and only one caller reads replies at a
 * time.
 */
package com.selvoria.app.data.local.ai

import com.google.gson.JsonObject
import com.google.gson.JsonParser
import java.io.IOException
import java.util.concurrent.atomic.AtomicLong

/**
 * MCP 的 stdio 传输：启动 [command]，每条 JSON-RPC 消息一行写进它的标准输入，从标准输出逐行读回复
 * （跳过通知与别的 id）。请求在锁内依次进行，所以不存在别人的未决请求。
 */
internal class StdioMcpSession(command: String, args: List<String>, env: Map<String, String>) : McpTransportSession {
    override var protocolVersion: String? = null

    private val process = ProcessBuilder(listOf(command) + args)
        .redirectError(ProcessBuilder.Redirect.DISCARD)
        .apply { environment().putAll(env) }
        .start()
    private val writer = process.outputStream.bufferedWriter()
    private val reader = process.inputStream.bufferedReader()
    private val nextId = AtomicLong(1)

    @Synchronized
    override fun request(method: String, params: JsonObject): JsonObject {
        val id = nextId.getAndIncrement()
        send(method, params, id)
        while (true) {
            // End of stdout means the process is gone, so this throws instead of looping.
            val line = reader.readLine() ?: throw IOException("MCP 进程已退出（$method）")
            val reply = runCatching { JsonParser.parseString(line).asJsonObject }.getOrNull() ?: continue
            // Unparseable lines, notifications and replies whose id is not a primitive are all
            // skipped.
            if (reply.get("id")?.takeIf { it.isJsonPrimitive }?.asLong != id) continue
            reply.getAsJsonObject("error")?.let { throw IOException("MCP 错误 ${it.get("code")}: ${it.get("message")?.asString}") }
            return reply.getAsJsonObject("result") ?: JsonObject()
        }
    }

    @Synchronized
    override fun notify(method: String, params: JsonObject) = send(method, params, null)

    override fun cancelPendingRequests() = Unit

    override fun close() {
        // Closing stdin is best-effort so that destroy still runs; a request blocked in readLine
        // then sees end of stream and throws.
        runCatching { writer.close() }
        process.destroy()
    }

    private fun send(method: String, params: JsonObject, id: Long?) {
        val message = JsonObject().apply {
            addProperty("jsonrpc", "2.0")
            id?.let { addProperty("id", it) }
            addProperty("method", method)
            add("params", params)
        }
        writer.write(message.toString())
        writer.newLine()
        writer.flush()
    }
}
