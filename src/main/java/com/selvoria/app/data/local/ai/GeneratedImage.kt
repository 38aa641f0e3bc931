package com.selvoria.app.data.local.ai

/** 生成的一张图：接口给 base64 时有 [bytes]，给链接时有 [url]。 */
class GeneratedImage(val bytes: ByteArray?, val url: String?)
