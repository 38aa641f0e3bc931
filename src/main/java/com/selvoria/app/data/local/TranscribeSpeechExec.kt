package com.selvoria.app.data.local

import com.selvoria.app.data.local.ai.LocalAiResult
import com.selvoria.app.data.local.db.LocalAiModelEntity

/** 语音转文字 */
suspend fun LocalRepository.transcribeSpeechExec(
    model: LocalAiModelEntity,
    audioBytes: ByteArray,
    filename: String,
    language: String,
): LocalAiResult = aiClient.transcribeSpeech(model, audioBytes, filename, language)
