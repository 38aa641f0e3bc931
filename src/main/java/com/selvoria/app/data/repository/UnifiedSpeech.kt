package com.selvoria.app.data.repository

import com.selvoria.app.data.local.synthesizeViaQueue
import com.selvoria.app.data.local.transcribeViaQueue
import com.selvoria.app.data.model.TranscriptionResult
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.MultipartBody
import okhttp3.RequestBody.Companion.toRequestBody

// 语音：本地模式经 AI 引擎的 stt / tts 模型队列，服务器模式走 api/audio/*。

/** 录音转文字。 */
suspend fun UnifiedRepository.transcribeAudio(audio: ByteArray, fileName: String, language: String): Resource<TranscriptionResult> =
    either(
        onLocal = { TranscriptionResult(transcribeViaQueue(audio, fileName, language)) },
        onRemote = {
            val part = MultipartBody.Part.createFormData("file", fileName, audio.toRequestBody("application/octet-stream".toMediaType()))
            call { transcribeAudio(part, language) }
        },
    )

/** 朗读 [text]，返回音频字节；[modelId]、[voice] 来自会话的朗读设置，可为空。 */
suspend fun UnifiedRepository.synthesizeSpeech(text: String, sessionId: String, modelId: String? = null, voice: String? = null): Resource<ByteArray> =
    either(
        onLocal = { synthesizeViaQueue(text, modelId, voice) },
        onRemote = { call { synthesizeSpeech(mapOf("input" to text, "session_id" to sessionId, "voice" to voice)).use { it.bytes() } } },
    )
