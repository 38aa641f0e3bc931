package com.selvoria.app.ui.screens.sessions

import android.content.Context
import android.net.Uri

/**
 * Reads the raw bytes of the import file at [uri]; returns null if the
 * content resolver cannot open a stream for it.
 */
internal fun readImportBytes(context: Context, uri: Uri): ByteArray? {
    // use closes the stream even if reading throws; reads everything into memory.
    return context.contentResolver.openInputStream(uri)?.use { it.readBytes() }
}
