package com.selvoria.app.data.local

import com.selvoria.app.data.local.db.LocalAiModelEntity

/** 合成语音（TTS）：文本 → 音频字节。 */
suspend fun LocalRepository.synthesizeSpeech(
    model: LocalAiModelEntity,
    text: String,
    voice: String?,
    speed: Float?,
    pitch: Float?,
    volume: Float?,
): ByteArray = aiClient.synthesizeSpeech(model, text, voice, speed, pitch, volume)
