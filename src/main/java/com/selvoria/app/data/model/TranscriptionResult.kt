package com.selvoria.app.data.model

/** 语音识别的结果（OpenAI transcriptions 的格式）。 */
data class TranscriptionResult(val text: String? = null)
