package com.selvoria.app.ui.screens.plot

import android.content.Context
import android.os.Environment
import android.util.Base64
import android.widget.Toast

import com.selvoria.app.R

import java.io.File

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * Decodes base64 image data into a timestamped PNG under the app's external Pictures/Selvoria
 * directory, then toasts the path or a failure.
 */
internal suspend fun saveStoryAndToast(context: Context, base64: String) {
    val savedFile =
        withContext(Dispatchers.IO) {
            // Bad base64 or any I/O error becomes null, which shows the failure toast instead of
            // throwing.
            runCatching {
                    val dir = File(context.getExternalFilesDir(Environment.DIRECTORY_PICTURES), "Selvoria")
                    dir.mkdirs()
                    // Two saves in the same millisecond write to the same file.
                    val file = File(dir, "mermaid_${System.currentTimeMillis()}.png")
                    file.writeBytes(Base64.decode(base64, Base64.DEFAULT))
                    file
                }
                .getOrNull()
        }
    // The toasts run after withContext returns, back on the caller's dispatcher, which must be
    // the main thread.
    if (savedFile != null) {
        Toast.makeText(context, context.getString(R.string.story_saved_to, savedFile.absolutePath), Toast.LENGTH_LONG).show()
    } else {
        Toast.makeText(context, context.getString(R.string.story_save_failed), Toast.LENGTH_SHORT).show()
    }
}
