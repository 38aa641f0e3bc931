/*
 * Synthesizes speech for assistant messages and keeps each message's playback state in the
 * session's ttsStates map, keyed by message id. A request first stores a loading entry, then
 * replaces it with either the path of a cached audio file or an error text. The session's config
 * supplies the model and voice.
 */
package com.selvoria.app.ui.screens.chat

import com.google.gson.JsonObject
import com.selvoria.app.ServiceContainer
import com.selvoria.app.data.local.str
import com.selvoria.app.data.model.Message
import com.selvoria.app.data.model.Session
import com.selvoria.app.data.repository.Resource
import com.selvoria.app.data.repository.synthesizeSpeech
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import java.io.File

// 助手消息的朗读：经 TTS 模型队列（服务器模式走 api）合成，音频存进缓存 tts/，状态记在会话的 ttsStates。

/** 会话的朗读设置 tts_config：{enabled, model_id, voice}。 */
private fun Session?.ttsConfig(): JsonObject? = this?.ttsConfig?.takeIf { it.isJsonObject }?.asJsonObject

/** 语音功能开着、会话也开了朗读时，新回复自动合成。 */
fun isAutoTtsEnabled(session: Session?): Boolean =
    ServiceContainer.prefs.isFeatureEnabled("tts") && session.ttsConfig()?.get("enabled")?.let { runCatching { it.asBoolean }.getOrNull() } == true

/**
 * 合成（或重新合成）[msg] 的语音：先记为合成中，好了记下本机音频文件（每次新文件，播放条随之重新加载，
 * 旧文件删掉），失败记下原因。
 */
fun synthesizeMessageTts(scope: CoroutineScope, state: ChatSessionState, msg: Message, session: Session?): Job? {
    // Messages without an id or with blank display text are skipped and return null, leaving
    // ttsStates untouched.
    val id = msg.id ?: return null
    val text = msg.displayContent.takeIf { it.isNotBlank() } ?: return null
    // The old audio path is captured before the loading entry overwrites it, so that file can be
    // deleted once the new one is written.
    val previous = state.ttsStates.value[id]?.audioUrl
    // This replaces any earlier entry for the id, including an old error or audio path.
    state.ttsStates.update { it + (id to MessageTtsUiState(loading = true)) }
    return scope.launch {
        val cfg = session.ttsConfig()
        // With no config object, cfg is null and the model and voice are passed as null.
        val result = when (val r = ServiceContainer.unified.synthesizeSpeech(text, state.sessionId, cfg?.str("model_id"), cfg?.str("voice"))) {
            is Resource.Success -> withContext(Dispatchers.IO) {
                // 扩展名只给播放器做提示：WAV 以 RIFF 开头，其余按 mp3。
                val ext = if (r.data.size > 4 && String(r.data, 0, 4, Charsets.US_ASCII) == "RIFF") "wav" else "mp3"
                val dir = File(ServiceContainer.appContext.cacheDir, "tts").apply { mkdirs() }
                // createTempFile adds a unique part after the id prefix, so each synthesis writes
                // a new path instead of overwriting the file a player may still hold.
                val file = File.createTempFile("${id}_", ".$ext", dir).apply { writeBytes(r.data) }
                previous?.let { File(it).delete() }
                MessageTtsUiState(audioUrl = file.absolutePath)
            }
            is Resource.Error -> MessageTtsUiState(error = r.message)
            // A Loading result ends the coroutine without a write, so the entry stays in its
            // loading state.
            Resource.Loading -> return@launch
        }
        state.ttsStates.update { it + (id to result) }
    }
}
