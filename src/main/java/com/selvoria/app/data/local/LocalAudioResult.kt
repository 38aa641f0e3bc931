package com.selvoria.app.data.local

/** 一次试听的结果：所用模型名与缓存音频的 file:// 地址。 */
data class LocalAudioResult(val usedModelName: String, val cacheUri: String)
