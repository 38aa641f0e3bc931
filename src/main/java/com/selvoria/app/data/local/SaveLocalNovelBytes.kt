/*
 * Writes the bytes to a file in novelDir, replacing any existing content.
 */
package com.selvoria.app.data.local

import java.io.File

internal suspend fun saveLocalNovelBytes(novelDir: File, fileName: String, bytes: ByteArray) {
    File(novelDir, fileName).writeBytes(bytes)
}
