/*
 * Reads the whole file at once as UTF-8 text.
 */
package com.selvoria.app.ui.screens.chat

import java.io.File

class FilePreviewTextReaderA(private val file: File) {
    suspend operator fun invoke(): String = file.readText()
}
