/*
 * Reads the whole file into memory at once and returns its bytes.
 */
package com.selvoria.app.ui.screens.chat

import java.io.File

internal fun readFileBytes(file: File): ByteArray {
    return file.readBytes()
}
