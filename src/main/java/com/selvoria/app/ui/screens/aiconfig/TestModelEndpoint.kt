package com.selvoria.app.ui.screens.aiconfig

import com.selvoria.app.R
import com.selvoria.app.ServiceContainer
import com.selvoria.app.data.local.ai.FailoverHttpException
import com.selvoria.app.data.local.db.LocalAiModelEntity
import com.selvoria.app.ui.BaseViewModel
import java.nio.ByteBuffer
import java.nio.ByteOrder
import kotlin.coroutines.cancellation.CancellationException

/**
 * 向模型的接口发一个与其用途相符的小请求，返回给用户看的结果：聊天类发一句 ping，向量、语音合成、图片生成、
 * 语音识别各调对应接口。接口报错与其他异常分开提示。
 */
internal suspend fun BaseViewModel.testModelEndpoint(m: LocalAiModelEntity): String {
    val ai = ServiceContainer.localRepository.aiClient
    return try {
        val detail = when (m.purpose) {
            "embedding" -> "dimensions=${ai.embed(m, listOf("ping")).firstOrNull()?.size ?: 0}"
            "tts" -> "audio ${ai.synthesizeSpeech(m, "你好", null, null, null, null).size} bytes"
            "image_generation" -> "images=${ai.generateImage(m, "a small test picture", "", 1).size}"
            "stt" -> ai.transcribeSpeech(m, silentWav(), "test.wav", "").content
            else -> ai.chatOnce(m, listOf(mapOf("role" to "user", "content" to "ping")), null).let { r ->
                r.error?.let { throw FailoverHttpException(r.statusCode, it) }
                r.content
            }
        }
        string(R.string.localai_test_success, detail.take(200))
    } catch (e: FailoverHttpException) {
        string(R.string.localai_test_failed, e.message.orEmpty())
    } catch (e: CancellationException) {
        throw e
    } catch (e: Exception) {
        string(R.string.localai_test_exception, e.message ?: e.javaClass.simpleName)
    }
}

/** 0.1 秒静音（8 kHz、16 位单声道 WAV），给语音识别接口试用。 */
private fun silentWav(samples: Int = 800): ByteArray =
    ByteBuffer.allocate(44 + samples * 2).order(ByteOrder.LITTLE_ENDIAN).apply {
        put("RIFF".toByteArray()); putInt(36 + samples * 2); put("WAVEfmt ".toByteArray())
        putInt(16); putShort(1); putShort(1); putInt(8000); putInt(16000); putShort(2); putShort(16)
        put("data".toByteArray()); putInt(samples * 2)
    }.array()
