package com.selvoria.app.data.local

/** 生成并缓存到本地的一张图：[uri] 为 file:// 地址。 */
data class LocalImageResult(val uri: String, val mimeType: String, val modelId: String, val modelName: String)
