/*
 * Downloads a chat attachment and hands it to another app for viewing, then clears the downloading
 * flag. The file is saved on the IO dispatcher and then shared through the app's FileProvider
 * authority, so an outside app can read it. Any failure, in the download or the launch, ends
 * silently.
 */
package com.selvoria.app.ui.screens.chat

import android.content.Context
import android.content.Intent
import androidx.compose.runtime.MutableState
import androidx.core.content.FileProvider
import java.io.File
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

class DownloadAndOpenAction(
    private val context: Context,
    private val fileUrl: String,
    private val fileName: String,
    private val downloading: MutableState<Boolean>
) {
    suspend operator fun invoke() {
                try {
                    // The download blocks on the network and disk, so it runs on the IO
                    // dispatcher.
                    val savedPath = withContext(Dispatchers.IO) {
                        ChatFileDownloader(fileUrl, context, fileName)()
                    }
                    // Open the downloaded file with an external viewer; failures are ignored
                    try {
                        // The authority must match a provider declared for this package, or
                        // getUriForFile throws and nothing opens.
                        val uri = FileProvider.getUriForFile(
                            context,
                            "${context.packageName}.fileprovider",
                            File(savedPath)
                        )
                        context.startActivity(
                            Intent(Intent.ACTION_VIEW).apply {
                                // The type is guessed from the name, so a viewer for it is chosen.
                                setDataAndType(uri, modernGuessMime(fileName))
                                // NEW_TASK lets a context that is not an activity start one, and
                                // the grant lets the viewer read the content URI.
                                flags = Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_GRANT_READ_URI_PERMISSION
                            }
                        )
                    } catch (_: Exception) {
                    }
                } catch (_: Exception) {
                }
                // This runs after success or after a caught failure, so the flag clears in both
                // cases.
                downloading.value = false
    }
}
