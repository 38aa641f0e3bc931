package com.selvoria.app.data.local

import java.io.File
import java.nio.charset.Charset

// Decodes GBK-encoded bytes and stores them as UTF-8 text.
internal suspend fun decodeGbkNovelText(bytes: ByteArray, novelDir: File, fileName: String) {
    // Malformed GBK bytes become replacement characters instead of throwing.
    val text = String(bytes, Charset.forName("GBK"))
    File(novelDir, fileName).writeText(text, Charsets.UTF_8)
}
