/*
 * Carries MCP JSON-RPC over HTTP: every message is a POST, and the reply is either a plain JSON
 * body or an SSE stream scanned for the data: line with the matching id. post stores any
 * Mcp-Session-Id response header and sends it on every later call, so initialize must run before
 * other requests; protocolVersion, once the caller sets it, goes on every request. Running calls
 * sit in a concurrent set so another thread can cancel them, and close cancels them before ending
 * the server session with DELETE.
 */
package com.selvoria.app.data.local.ai

import com.google.gson.JsonObject
import com.google.gson.JsonParser
import okhttp3.Call
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody.Companion.toRequestBody
import okhttp3.Response
import java.io.IOException
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.atomic.AtomicLong

/**
 * MCP 的 streamable HTTP 传输：每条 JSON-RPC 消息 POST 到 [url]；回复为 JSON 或 SSE 流（取 id 相同的那条）。
 * initialize 的回复头 Mcp-Session-Id 之后每次都带上，关闭时 DELETE 结束会话。
 */
internal class StreamableHttpMcpSession(
    private val http: OkHttpClient,
    private val url: String,
    private val headers: Map<String, String>,
) : McpTransportSession {
    override var protocolVersion: String? = null

    /**
     * Written by post on whichever thread got the response and read by all the others.
     */
    @Volatile
    private var sessionId: String? = null
    private val nextId = AtomicLong(1)
    private val calls = ConcurrentHashMap.newKeySet<Call>()

    override fun request(method: String, params: JsonObject): JsonObject {
        val id = nextId.getAndIncrement()
        post(message(method, params, id)).use { response ->
            val reply = if (response.header("Content-Type").orEmpty().startsWith("text/event-stream")) {
                // Lines are read until the matching reply or end of stream; data lines that are
                // not JSON objects become null and are passed over.
                val source = response.body!!.source()
                generateSequence { source.readUtf8Line() }
                    .filter { it.startsWith("data:") }
                    .map { runCatching { JsonParser.parseString(it.removePrefix("data:").trim()).asJsonObject }.getOrNull() }
                    .firstOrNull { it?.get("id")?.asLong == id }
                    ?: throw IOException("MCP 流结束时仍没有 $method 的回复")
            } else {
                JsonParser.parseString(response.body!!.string()).asJsonObject
            }
            reply.getAsJsonObject("error")?.let { throw IOException("MCP 错误 ${it.get("code")}: ${it.get("message")?.asString}") }
            return reply.getAsJsonObject("result") ?: JsonObject()
        }
    }

    override fun notify(method: String, params: JsonObject) {
        // The notification's response body is ignored and closed at once, but a non-2xx status
        // still throws from post.
        post(message(method, params, null)).close()
    }

    override fun cancelPendingRequests() {
        calls.forEach { it.cancel() }
    }

    override fun close() {
        cancelPendingRequests()
        val sid = sessionId ?: return
        // DELETE failures are ignored, and the id is cleared either way.
        runCatching { http.newCall(builder().header("Mcp-Session-Id", sid).delete().build()).execute().close() }
        sessionId = null
    }

    private fun message(method: String, params: JsonObject, id: Long?) = JsonObject().apply {
        addProperty("jsonrpc", "2.0")
        id?.let { addProperty("id", it) }
        addProperty("method", method)
        add("params", params)
    }

    private fun builder() = Request.Builder().url(url).apply {
        headers.forEach { (k, v) -> header(k, v) }
        protocolVersion?.let { header("MCP-Protocol-Version", it) }
    }

    private fun post(body: JsonObject): Response {
        val request = builder()
            .header("Accept", "application/json, text/event-stream")
            .apply { sessionId?.let { header("Mcp-Session-Id", it) } }
            .post(body.toString().toRequestBody("application/json".toMediaType()))
            .build()
        val call = http.newCall(request)
        calls += call
        try {
            val response = call.execute()
            if (!response.isSuccessful) {
                response.close()
                // The body is closed before throwing, so only the status code reaches the caller.
                throw IOException("MCP HTTP ${response.code}")
            }
            response.header("Mcp-Session-Id")?.let { sessionId = it }
            return response
        } finally {
            // The call is removed in finally, including when execute fails or was cancelled.
            calls -= call
        }
    }
}
