/*
 * Writes the HTML string as UTF-8 to a file in novelDir, overwriting it.
 */
package com.selvoria.app.data.local

import java.io.File

internal suspend fun saveLocalNovelSearchHtml(novelDir: File, fileName: String, html: String) {
    File(novelDir, fileName).writeText(html, Charsets.UTF_8)
}
