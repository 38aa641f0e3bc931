/*
 * Saves HTML text as a UTF-8 file under rankDir.
 */
package com.selvoria.app.data.local

import java.io.File

internal fun writeLocalJmRankingText(rankDir: File, file: String, html: String) {
    // Overwrites any existing file; rankDir must already exist.
    File(rankDir, file).writeText(html, Charsets.UTF_8)
}
