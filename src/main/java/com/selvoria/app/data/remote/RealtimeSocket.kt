/*
 * Turns the backend's event messages into RealtimeEvent values on a shared flow. connect opens one
 * socket, and its listener parses each text frame and emits the result. A close or failure clears
 * the socket, so the next connect opens a new one. connect, disconnect and dropped all lock the
 * same instance, so socket and url change together.
 */
package com.selvoria.app.data.remote

import com.google.gson.Gson
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import com.selvoria.app.data.model.ThinkingCard
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.SharedFlow
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.Response
import okhttp3.WebSocket
import okhttp3.WebSocketListener

/**
 * 服务器模式的实时事件通道：一条到后端 `api/events` 的 WebSocket（带登录令牌），后端推来的每条
 * JSON（`{"type": "stream_chunk", ...}`，其余字段同 [RealtimeEvent] 各类的字段）变成事件放进 [events]。
 */
class RealtimeSocket(private val client: OkHttpClient = OkHttpClient()) {
    /**
     * There is no replay, so collectors see only later events. If 64 buffered events are waiting
     * on a slow collector, tryEmit fails and the event is lost.
     */
    private val _events = MutableSharedFlow<RealtimeEvent>(extraBufferCapacity = 64)
    val events: SharedFlow<RealtimeEvent> = _events

    private val gson = Gson()
    private var socket: WebSocket? = null
    private var url: String? = null

    /** 连上（已连着同一地址时不做事）；断开后再调用会重连。 */
    @Synchronized
    fun connect(serverUrl: String, token: String?) {
        val target = serverUrl.trim().trimEnd('/').replaceFirst(Regex("^http"), "ws") + "/api/events"
        // An address with any other scheme keeps no ws prefix, so no connection is made.
        if (!target.startsWith("ws")) return
        // A socket that closed was set to null by dropped, so calling again with the same address
        // reconnects.
        if (socket != null && target == url) return
        // Closes any earlier socket first, so at most one stays open.
        disconnect()
        url = target
        val request = Request.Builder().url(target).apply { if (!token.isNullOrBlank()) header("Authorization", "Bearer $token") }.build()
        socket = client.newWebSocket(request, object : WebSocketListener() {
            override fun onMessage(webSocket: WebSocket, text: String) {
                // Runs on OkHttp's thread. Frames that parse rejects are dropped without notice.
                parse(text)?.let { _events.tryEmit(it) }
            }

            override fun onClosed(webSocket: WebSocket, code: Int, reason: String) = dropped(webSocket)

            override fun onFailure(webSocket: WebSocket, t: Throwable, response: Response?) = dropped(webSocket)
        })
    }

    @Synchronized
    private fun dropped(webSocket: WebSocket) {
        // Identity check: a late callback from a socket that has already been replaced must not
        // clear the current one.
        if (socket === webSocket) socket = null
    }

    @Synchronized
    fun disconnect() {
        // Code 1000 is the normal WebSocket closure. url is kept, but with socket null the next
        // connect always opens anew.
        socket?.close(1000, null)
        socket = null
    }

    /** 不认识的类型与坏 JSON 为 null。 */
    fun parse(text: String): RealtimeEvent? = runCatching {
        // A frame that is not a JSON object throws here and becomes null through runCatching.
        val o: JsonObject = JsonParser.parseString(text).asJsonObject
        // Missing, JSON-null, array or object values all give an empty string, never null.
        fun str(key: String) = o.get(key)?.takeIf { it.isJsonPrimitive }?.asString.orEmpty()
        // For example, {"type":"stream_chunk","chunk":"Hi"} gives StreamChunk("Hi"), and
        // {"type":"ping"} gives null.
        when (str("type")) {
            "stream_start" -> RealtimeEvent.StreamStart
            "stream_chunk" -> RealtimeEvent.StreamChunk(str("chunk"))
            "reasoning_chunk" -> RealtimeEvent.ReasoningChunk(str("chunk"))
            "stream_end" -> gson.fromJson(o, RealtimeEvent.StreamEnd::class.java)
            "new_message" -> gson.fromJson(o, RealtimeEvent.NewMessage::class.java)
            "ai_response" -> gson.fromJson(o, RealtimeEvent.AiResponse::class.java)
            "filtered" -> gson.fromJson(o, RealtimeEvent.Filtered::class.java)
            "error" -> gson.fromJson(o, RealtimeEvent.Error::class.java)
            "usage" -> gson.fromJson(o, RealtimeEvent.Usage::class.java)
            "foreground_complete" -> RealtimeEvent.ForegroundComplete(str("session_id"))
            "session_renamed" -> RealtimeEvent.SessionRenamed(str("session_id"), str("name"))
            "reply_post_processed" -> gson.fromJson(o, RealtimeEvent.ReplyPostProcessed::class.java)
            "thinking_card_update" -> RealtimeEvent.ThinkingCardUpdate(gson.fromJson(o.get("card"), ThinkingCard::class.java))
            "plot_choices" -> RealtimeEvent.PlotChoices(o.get("choices"))
            "hook_notification" -> RealtimeEvent.HookNotificationEvent(gson.fromJson(o.get("notification"), HookNotification::class.java))
            "exec_confirmation_required" -> RealtimeEvent.ExecConfirmationRequired(gson.fromJson(o.get("request"), ExecConfirmationRequest::class.java))
            else -> null
        }
    }.getOrNull()
}
