/*
 * Writes the content as UTF-8 to a file in novelDir, overwriting it.
 */
package com.selvoria.app.data.local

import java.io.File

internal suspend fun saveLocalNovelSelectText(novelDir: File, fileName: String, content: String) {
    File(novelDir, fileName).writeText(content, Charsets.UTF_8)
}
