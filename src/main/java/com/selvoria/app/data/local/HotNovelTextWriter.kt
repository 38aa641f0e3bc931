/*
 * Saves hot-novel HTML as UTF-8 into a named file in the novel directory, overwriting it.
 */
package com.selvoria.app.data.local

import java.io.File

internal suspend fun writeHotNovelText(
    novelDir: File,
    fileName: String,
    html: String
) {
    File(novelDir, fileName).writeText(html, Charsets.UTF_8)
}
