/*
 * Reads a picked file through readUriFile. If that returns null, it throws IllegalStateException
 * with a localized message.
 */
package com.selvoria.app.ui.screens.chat

import android.content.Context
import android.net.Uri
import com.selvoria.app.R

fun readPickedFile(context: Context, uri: Uri): Pair<String, ByteArray> {
    return readUriFile(context, uri) ?: throw IllegalStateException(context.getString(R.string.chat_read_file_failed))
}
