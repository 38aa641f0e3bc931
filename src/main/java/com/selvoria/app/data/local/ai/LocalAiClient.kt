/*
 * Sends OpenAI-style HTTP requests for chat, vision, image generation, speech and embeddings,
 * using one model row per call. runChat builds the body with chatBody, posts it through execute,
 * and parses either an SSE stream with readStream or a single JSON reply with readCompletion,
 * pushing events into a sink. The public chat methods differ only in how they wrap that sink and
 * whether FailoverCoordinator walks a queue. Every call shares post, clientFor and execute, so
 * they all get the same auth and extra headers, per-proxy client, cancellation handling and
 * mapping of errors to FailoverHttpException.
 */
package com.selvoria.app.data.local.ai

import com.google.gson.Gson
import com.google.gson.JsonElement
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import com.selvoria.app.data.local.db.LocalAiModelEntity
import com.selvoria.app.data.remote.RealtimeEvent
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.awaitCancellation
import kotlinx.coroutines.channels.trySendBlocking
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.currentCoroutineContext
import kotlinx.coroutines.ensureActive
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.channelFlow
import kotlinx.coroutines.launch
import kotlinx.coroutines.runInterruptible
import okhttp3.Call
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.MultipartBody
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody
import okhttp3.RequestBody.Companion.toRequestBody
import okhttp3.Response
import java.io.IOException
import java.net.InetSocketAddress
import java.net.Proxy
import java.net.URI
import java.util.Base64
import java.util.concurrent.ConcurrentHashMap

/**
 * OpenAI 兼容接口的客户端：每个请求发往模型行的 base_url（append_base_url_path 为真时补上 /v1），
 * 带 api_key（Bearer）、经 proxy_url 代理。聊天可流式（SSE，supports_stream）或一次返回；
 * tools 只发给 supports_tools 的模型，reasoning_effort 只发给 supports_reasoning 的模型。
 * HTTP 错误抛 [FailoverHttpException]，由 [FailoverCoordinator] 换下一个模型。
 */
class LocalAiClient(private val http: OkHttpClient, private val coordinator: FailoverCoordinator) {
    private val gson = Gson()
    private val jsonType = "application/json; charset=utf-8".toMediaType()
    /**
     * One derived client is kept per distinct proxy string for the life of this instance; entries
     * are added and never removed.
     */
    private val proxied = ConcurrentHashMap<String, OkHttpClient>()

    /**
     * Example: base "host/api/" with appendBaseUrlPath and route "/chat/completions" gives
     * "host/api/v1/chat/completions"; a base that already ends in /v1 gets no second one.
     */
    fun endpoint(model: LocalAiModelEntity, route: String, base: String = model.baseUrl): String {
        var root = base.trim().trimEnd('/')
        if (model.appendBaseUrlPath && !root.endsWith("/v1")) root += "/v1"
        return root + route
    }

    // ---- 聊天 ----

    /** 一次调用，不换模型；失败放进结果的 error/statusCode 而不抛出。 */
    suspend fun chatOnce(
        entity: LocalAiModelEntity,
        messages: List<Map<String, Any?>>,
        extra: Map<String, Any?>?,
        requestTag: String = "",
    ): LocalAiResult = try {
        // Runs non-streaming with an empty sink; only FailoverHttpException becomes an error
        // result, and any other exception still propagates.
        runChat(entity, messages, extra, stream = false, isStopped = { false }) {}
    } catch (e: FailoverHttpException) {
        LocalAiResult(error = e.message, statusCode = e.code, id = entity.id, name = entity.name, model = entity.model)
    }

    /** 按队列故障转移；片段经 [callbacks] 实时送出。全部失败时返回带 error 的结果。 */
    suspend fun chatOnceWithFailover(
        queue: List<LocalAiModelEntity>,
        messages: List<Map<String, Any?>>,
        extra: Map<String, Any?>,
        sessionId: String,
        isStopped: () -> Boolean,
        callbacks: LocalAiStreamCallbacks,
    ): LocalAiResult = try {
        // Each attempt streams into callbacks, so a model that fails partway may already have
        // delivered chunks before the next model starts.
        coordinator.execute(queue, "chat") { model -> chatStreaming(model, messages, extra, isStopped, callbacks) }.value
    } catch (e: FailoverAllFailedException) {
        // The status code comes only from the last failure, and is 0 when that failure was a
        // timeout or another non-HTTP error.
        LocalAiResult(error = e.message, statusCode = (e.failures.lastOrNull() as? FailoverHttpException)?.code ?: 0)
    }

    /** 用一个模型调用一次（支持流式就流式），片段经 [callbacks] 送出；失败抛 [FailoverHttpException]。 */
    suspend fun chatStreaming(
        model: LocalAiModelEntity,
        messages: List<Map<String, Any?>>,
        extra: Map<String, Any?>?,
        isStopped: () -> Boolean,
        callbacks: LocalAiStreamCallbacks,
    ): LocalAiResult = runChat(model, messages, extra, stream = true, isStopped = isStopped) { event ->
        when (event) {
            is RealtimeEvent.StreamStart -> callbacks.onStart()
            is RealtimeEvent.ReasoningChunk -> callbacks.onReasoningChunk(event.chunk)
            is RealtimeEvent.StreamChunk -> callbacks.onContentChunk(event.chunk)
            else -> Unit
        }
    }

    /**
     * 流式聊天：StreamStart、ReasoningChunk、StreamChunk，结束时一个 Usage（作答模型的显示名与接口名）；
     * 全部模型失败时发一个 Error。
     */
    fun chatStreamWithFailover(
        queue: List<LocalAiModelEntity>,
        messages: List<Map<String, Any?>>,
        extra: Map<String, Any?>,
    ): Flow<RealtimeEvent> = channelFlow {
        try {
            // trySendBlocking is needed because the sink runs on the blocking IO thread inside
            // runInterruptible, where send cannot suspend; it blocks that thread while the
            // collector falls behind.
            val result = coordinator.execute(queue, "chat") { model ->
                runChat(model, messages, extra, stream = true, isStopped = { false }) { trySendBlocking(it) }
            }.value
            // Usage comes only from the model that succeeded, and missing token counts become 0.
            send(RealtimeEvent.Usage(result.name, result.model, result.usage["prompt_tokens"] ?: 0, result.usage["completion_tokens"] ?: 0))
        } catch (e: FailoverAllFailedException) {
            // Only the all-failed case becomes an Error event; cancellation still ends the flow.
            send(RealtimeEvent.Error(e.message ?: "所有模型均失败"))
        }
    }

    /**
     * The model's sampling fields go in first, so an extra entry with the same key replaces them.
     * Tools are sent only to tool-capable models and only when the list is non-empty; tool_choice
     * needs tool support; reasoning_effort is dropped when null or "none"; other null extras are
     * skipped.
     */
    fun chatBody(model: LocalAiModelEntity, messages: List<Map<String, Any?>>, extra: Map<String, Any?>?, stream: Boolean): Map<String, Any?> =
        buildMap {
            put("model", model.model)
            put("messages", messages)
            model.temperature?.let { put("temperature", it) }
            // A max_tokens of 0 or less sends no limit.
            model.maxTokens?.takeIf { it > 0 }?.let { put("max_tokens", it) }
            model.topP?.let { put("top_p", it) }
            if (stream) {
                put("stream", true)
                // include_usage asks the server for a final usage chunk, which readStream keeps.
                put("stream_options", mapOf("include_usage" to true))
            }
            extra?.forEach { (key, value) ->
                when (key) {
                    "tools" -> if (model.supportsTools && value is List<*> && value.isNotEmpty()) put(key, value)
                    "tool_choice" -> if (model.supportsTools) put(key, value)
                    "reasoning_effort" -> if (model.supportsReasoning && value != null && value != "none") put(key, value)
                    else -> if (value != null) put(key, value)
                }
            }
        }

    private suspend fun runChat(
        model: LocalAiModelEntity,
        messages: List<Map<String, Any?>>,
        extra: Map<String, Any?>?,
        stream: Boolean,
        isStopped: () -> Boolean,
        sink: (RealtimeEvent) -> Unit,
    ): LocalAiResult {
        // The request streams only when both the caller and the model allow it; otherwise the
        // whole reply is parsed and still emitted as events.
        val streaming = stream && model.supportsStream
        val body = gson.toJson(chatBody(model, messages, extra, streaming)).toRequestBody(jsonType)
        // copy stamps the answering model's id, name and model onto the result, which callers use
        // to report which model replied.
        return execute(model, post(model, endpoint(model, "/chat/completions"), body)) { response ->
            if (streaming) readStream(response, isStopped, sink) else readCompletion(response, sink)
        }.copy(id = model.id, name = model.name, model = model.model)
    }

    /**
     * Emits StreamStart and then at most one reasoning chunk and one content chunk, so the callers
     * handle streamed and whole replies the same way.
     */
    private fun readCompletion(response: Response, sink: (RealtimeEvent) -> Unit): LocalAiResult {
        val root = JsonParser.parseString(response.body!!.string()).asJsonObject
        // Missing choices or message give an empty object, so the result has empty content rather
        // than an error.
        val message = root.getAsJsonArray("choices")?.firstOrNull()?.asJsonObject?.obj("message") ?: JsonObject()
        val content = message.text("content").orEmpty()
        val reasoning = (message.text("reasoning_content") ?: message.text("reasoning")).orEmpty()
        val calls = LocalToolCallStreamAccumulator()
        // Whole tool calls put their full arguments into initialArgumentsJson.
        message.get("tool_calls")?.takeIf { it.isJsonArray }?.asJsonArray?.forEachIndexed { i, call -> calls.add(delta(i, call.asJsonObject, whole = true)) }
        sink(RealtimeEvent.StreamStart)
        if (reasoning.isNotEmpty()) sink(RealtimeEvent.ReasoningChunk(reasoning))
        if (content.isNotEmpty()) sink(RealtimeEvent.StreamChunk(content))
        return LocalAiResult(content, reasoning, usage = usageOf(root.obj("usage")), toolCalls = calls.build())
    }

    /**
     * Lines without the data: prefix, such as blank lines or event names, are skipped, and chunks
     * that are not JSON objects are ignored. The loop ends on [DONE], at the end of the stream, or
     * when isStopped returns true; in each case the text gathered so far becomes the result.
     */
    private fun readStream(response: Response, isStopped: () -> Boolean, sink: (RealtimeEvent) -> Unit): LocalAiResult {
        val source = response.body!!.source()
        val content = StringBuilder()
        val reasoning = StringBuilder()
        val calls = LocalToolCallStreamAccumulator()
        var usage = emptyMap<String, Int>()
        sink(RealtimeEvent.StreamStart)
        while (!isStopped()) {
            val line = source.readUtf8Line() ?: break
            if (!line.startsWith("data:")) continue
            val data = line.removePrefix("data:").trim()
            if (data == "[DONE]") break
            val chunk = runCatching { JsonParser.parseString(data).asJsonObject }.getOrNull() ?: continue
            // Usage may arrive in a chunk with empty choices, so it is read before the delta
            // check; a later usage object replaces an earlier one.
            chunk.obj("usage")?.let { usage = usageOf(it) }
            val delta = chunk.getAsJsonArray("choices")?.firstOrNull()?.asJsonObject?.obj("delta") ?: continue
            (delta.text("reasoning_content") ?: delta.text("reasoning"))?.takeIf { it.isNotEmpty() }?.let {
                // reasoning_content wins over reasoning when both are present in a delta.
                reasoning.append(it)
                sink(RealtimeEvent.ReasoningChunk(it))
            }
            delta.text("content")?.takeIf { it.isNotEmpty() }?.let {
                content.append(it)
                sink(RealtimeEvent.StreamChunk(it))
            }
            // Streamed fragments are passed with whole=false, so their arguments travel as a chunk
            // rather than as the initial JSON.
            delta.get("tool_calls")?.takeIf { it.isJsonArray }?.asJsonArray?.forEachIndexed { i, call ->
                calls.add(delta(i, call.asJsonObject, whole = false))
            }
        }
        return LocalAiResult(content.toString(), reasoning.toString(), usage = usage, toolCalls = calls.build())
    }

    /**
     * An explicit index field wins over the array position. Arguments given as a JSON object are
     * serialized to text, and any other non-string form becomes empty. whole decides whether that
     * text goes to initialArgumentsJson or argumentsChunk.
     */
    private fun delta(position: Int, call: JsonObject, whole: Boolean): LocalToolCallDelta {
        val fn = call.obj("function") ?: JsonObject()
        val args = fn.get("arguments")
        val argsText = if (args != null && args.isJsonPrimitive) args.asString else args?.takeIf { it.isJsonObject }?.toString().orEmpty()
        return LocalToolCallDelta(
            index = call.get("index")?.takeIf { it.isJsonPrimitive }?.asInt ?: position,
            idChunk = call.text("id").orEmpty(),
            nameChunk = fn.text("name").orEmpty(),
            argumentsChunk = if (whole) "" else argsText,
            initialArgumentsJson = if (whole) argsText else "",
        )
    }

    // ---- 视觉、图片、语音、向量 ----

    /** 让模型看图回答 [question]；[imageUrl] 可为 http(s) 链接或 data: URL。失败抛 [FailoverHttpException]。 */
    suspend fun describeImage(entity: LocalAiModelEntity, imageUrl: String, question: String, requestTag: String = ""): LocalAiResult {
        // The user content is a list of parts, with the question first and then the image.
        val parts = listOf(
            mapOf("type" to "text", "text" to question),
            mapOf("type" to "image_url", "image_url" to mapOf("url" to imageUrl)),
        )
        return runChat(entity, listOf(mapOf("role" to "user", "content" to parts)), null, stream = false, isStopped = { false }) {}
    }

    /** 生成 [n] 张图；模型行的 prompt_template 含 {prompt} 时套用它，size 为空时用模型行的 size。 */
    suspend fun generateImage(entity: LocalAiModelEntity, prompt: String, size: String, n: Int): List<GeneratedImage> {
        // Example: template "anime, {prompt}" with prompt "cat" sends "anime, cat"; a template
        // without {prompt} is ignored entirely.
        val text = entity.promptTemplate.takeIf { "{prompt}" in it }?.replace("{prompt}", prompt) ?: prompt
        // size falls back from the argument to the model row and then to 1024x1024; n is at least
        // 1. b64_json is requested, but a url field is still read when the server returns one.
        val body = mapOf(
            "model" to entity.model,
            "prompt" to text,
            "size" to size.ifBlank { entity.size.ifBlank { "1024x1024" } },
            "n" to n.coerceAtLeast(1),
            "response_format" to "b64_json",
        )
        return execute(entity, post(entity, endpoint(entity, "/images/generations"), gson.toJson(body).toRequestBody(jsonType))) { response ->
            val data = JsonParser.parseString(response.body!!.string()).asJsonObject.getAsJsonArray("data") ?: return@execute emptyList()
            data.map { it.asJsonObject }.map { img ->
                GeneratedImage(img.text("b64_json")?.let { Base64.getDecoder().decode(it) }, img.text("url"))
            }
        }
    }

    /** 没有模型行时（远端模型列表）按 base_url/api_key/model 直接生成。 */
    suspend fun generateImage(baseUrl: String, apiKey: String, model: String, prompt: String, size: String, n: Int): List<GeneratedImage> =
        generateImage(LocalAiModelEntity(id = "", name = model, protocol = "openai", apiKey = apiKey, baseUrl = baseUrl, model = model, createdAt = ""), prompt, size, n)

    /** 文本转语音，返回音频字节；tts_url 非空时发往它，tts_headers（JSON 对象）作为附加请求头。 */
    suspend fun synthesizeSpeech(model: LocalAiModelEntity, text: String, voice: String?, speed: Float?, pitch: Float?, volume: Float?): ByteArray {
        // speed is always sent; pitch and volume are sent only when the value differs from 1.
        val body = buildMap<String, Any> {
            put("model", model.ttsModel.ifBlank { model.model })
            put("input", text)
            put("voice", voice ?: model.ttsVoice.ifBlank { "alloy" })
            put("speed", speed ?: model.ttsSpeed)
            put("response_format", model.ttsFormat.ifBlank { "mp3" })
            (pitch ?: model.ttsPitch).takeIf { it != 1f }?.let { put("pitch", it) }
            (volume ?: model.ttsVolume).takeIf { it != 1f }?.let { put("volume", it) }
        }
        // A custom tts_url is used exactly as given, with no /v1 or route appended.
        val url = model.ttsUrl.ifBlank { endpoint(model, "/audio/speech") }
        // The whole response body is the audio.
        return execute(model, post(model, url, gson.toJson(body).toRequestBody(jsonType), model.ttsHeaders)) { it.body!!.bytes() }
    }

    /** 语音转文字：multipart 上传，结果文本在 content。 */
    suspend fun transcribeSpeech(model: LocalAiModelEntity, audioBytes: ByteArray, filename: String, language: String): LocalAiResult {
        // The language argument wins over the model's; the part is omitted when both are blank.
        val body = MultipartBody.Builder().setType(MultipartBody.FORM)
            .addFormDataPart("file", filename, audioBytes.toRequestBody("application/octet-stream".toMediaType()))
            .addFormDataPart("model", model.sttModel.ifBlank { model.model })
            .apply { language.ifBlank { model.language }.takeIf { it.isNotBlank() }?.let { addFormDataPart("language", it) } }
            .build()
        // As with speech, a custom stt_url is used unchanged.
        val url = model.sttUrl.ifBlank { endpoint(model, "/audio/transcriptions") }
        return execute(model, post(model, url, body, model.sttHeaders)) { response ->
            val text = JsonParser.parseString(response.body!!.string()).asJsonObject.text("text").orEmpty()
            LocalAiResult(content = text, id = model.id, name = model.name, model = model.model)
        }
    }

    /** 文本向量；dimensions 大于 0 时一并请求。 */
    suspend fun embed(model: LocalAiModelEntity, texts: List<String>): List<List<Float>> {
        val body = buildMap<String, Any> {
            put("model", model.model)
            put("input", texts)
            // dimensions of 0 or less leaves the output size to the server.
            if (model.dimensions > 0) put("dimensions", model.dimensions)
        }
        return execute(model, post(model, endpoint(model, "/embeddings"), gson.toJson(body).toRequestBody(jsonType))) { response ->
            val data = JsonParser.parseString(response.body!!.string()).asJsonObject.getAsJsonArray("data")
            // Sorting by index keeps the output in input order even if the server reorders items;
            // a missing index counts as 0.
            data.map { it.asJsonObject }.sortedBy { it.get("index")?.asInt ?: 0 }
                .map { item -> item.getAsJsonArray("embedding").map { it.asFloat } }
        }
    }

    // ---- HTTP ----

    private fun post(model: LocalAiModelEntity, url: String, body: RequestBody, headersJson: String = ""): Request =
        Request.Builder().url(url).post(body).apply {
            // A blank key sends no Authorization header.
            if (model.apiKey.isNotBlank()) header("Authorization", "Bearer ${model.apiKey}")
            // Blank or non-object header JSON adds nothing, and non-primitive values are skipped;
            // header replaces an existing name, so a custom Authorization overrides the Bearer
            // one.
            runCatching { JsonParser.parseString(headersJson).asJsonObject }.getOrNull()?.entrySet()?.forEach { (k, v) ->
                if (v.isJsonPrimitive) header(k, v.asString)
            }
        }.build()

    private fun clientFor(model: LocalAiModelEntity): OkHttpClient {
        // With no proxy the shared base client is returned, and nothing is cached.
        val proxy = model.proxyUrl.trim().ifBlank { return http }
        return proxied.getOrPut(proxy) {
            // A proxy without a scheme is treated as http, any scheme starting with socks selects
            // SOCKS, and a missing port defaults to 80; for example "host:1080" becomes an HTTP
            // proxy on port 1080.
            val uri = URI(if ("://" in proxy) proxy else "http://$proxy")
            val type = if (uri.scheme.startsWith("socks")) Proxy.Type.SOCKS else Proxy.Type.HTTP
            http.newBuilder().proxy(Proxy(type, InetSocketAddress(uri.host, if (uri.port > 0) uri.port else 80))).build()
        }
    }

    /**
     * 在 IO 线程执行请求并交给 [read]；协程被取消（停止、故障转移超时）时取消这个 Call，阻塞中的读取随即结束。
     * 非 2xx 与网络错误都变成 [FailoverHttpException]。
     */
    private suspend fun <T> execute(model: LocalAiModelEntity, request: Request, read: (Response) -> T): T = coroutineScope {
        val call: Call = clientFor(model).newCall(request)
        // The watcher lives in the same scope, so cancelling the caller runs its finally and
        // cancels the Call, which ends a read blocked on the IO thread.
        val watcher = launch {
            try {
                awaitCancellation()
            } finally {
                call.cancel()
            }
        }
        try {
            // runInterruptible also interrupts the IO thread when the coroutine is cancelled.
            runInterruptible(Dispatchers.IO) {
                call.execute().use { response ->
                    if (!response.isSuccessful) {
                        // The error body is read before throwing, so the message carries the
                        // server's error.message or up to 300 characters of raw text.
                        throw FailoverHttpException(response.code, "HTTP ${response.code}: ${errorText(response.body?.string())}")
                    }
                    read(response)
                }
            }
        } catch (e: IOException) {
            // A cancelled Call surfaces as IOException; ensureActive rethrows the cancellation
            // instead, so stops and failover timeouts are not reported as network errors.
            currentCoroutineContext().ensureActive()
            throw FailoverHttpException(0, "${model.name}: ${e.message ?: e.javaClass.simpleName}")
        } finally {
            // Cancels the watcher once the call finishes, so coroutineScope can return instead of
            // waiting on awaitCancellation forever.
            watcher.cancel()
        }
    }

    /**
     * Example: {"error":{"message":"bad key"}} gives "bad key"; any other body gives its first 300
     * characters, and a null body gives an empty string.
     */
    private fun errorText(body: String?): String =
        runCatching { JsonParser.parseString(body).asJsonObject.obj("error")?.text("message") }.getOrNull()
            ?: body.orEmpty().take(300)

    private fun usageOf(usage: JsonObject?): Map<String, Int> {
        usage ?: return emptyMap()
        // Both prompt/completion and input/output naming are accepted, and the total is computed
        // rather than read; input 12 and output 30 give a total of 42.
        val prompt = usage.get("prompt_tokens")?.asInt ?: usage.get("input_tokens")?.asInt ?: 0
        val completion = usage.get("completion_tokens")?.asInt ?: usage.get("output_tokens")?.asInt ?: 0
        return mapOf("prompt_tokens" to prompt, "completion_tokens" to completion, "total_tokens" to prompt + completion)
    }

    /**
     * Returns null instead of throwing when the key is missing or holds another JSON type.
     */
    private fun JsonObject.obj(key: String): JsonObject? = get(key)?.takeIf(JsonElement::isJsonObject)?.asJsonObject

    /**
     * Numbers and booleans also come back as their string form, and objects, arrays and JSON null
     * give null.
     */
    private fun JsonObject.text(key: String): String? = get(key)?.takeIf(JsonElement::isJsonPrimitive)?.asString
}
