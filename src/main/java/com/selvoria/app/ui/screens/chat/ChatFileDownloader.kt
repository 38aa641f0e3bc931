/*
 * Downloads a file from a URL with the shared HTTP client and saves it in a downloads folder in
 * the app cache, returning the saved file's absolute path. The call blocks, so callers run it off
 * the main thread, as DownloadAndOpenAction does on the IO dispatcher. An HTTP error, a missing
 * body and a name that escapes the folder each throw.
 */
package com.selvoria.app.ui.screens.chat

import android.content.Context
import com.selvoria.app.R
import com.selvoria.app.ServiceContainer
import java.io.File
import java.io.FileOutputStream
import okhttp3.Request

class ChatFileDownloader(
    private val fileUrl: String,
    private val context: Context,
    private val fileName: String
) {
    suspend operator fun invoke(): String {
                    val response = ServiceContainer.network.client.newCall(Request.Builder().url(fileUrl).build()).execute()
                    // use closes the response on every path, including the throws below.
                    return response.use { resp ->
                        // An error page must not be saved as the file.
                        if (!resp.isSuccessful) throw IllegalStateException("HTTP ${resp.code}")
                        val body = resp.body ?: throw IllegalStateException(ServiceContainer.getString(R.string.chat_media_empty_response))
                        val saveDir = File(context.cacheDir, "downloads")
                        if (!saveDir.exists()) saveDir.mkdirs()
                        val outFile = File(saveDir, fileName)
                        // The trailing separator keeps a sibling folder such as downloads2 from
                        // passing the prefix check.
                        val basePath = saveDir.canonicalPath + File.separator
                        // A name such as ../x resolves outside the folder and is rejected before
                        // anything is written.
                        if (!outFile.canonicalPath.startsWith(basePath)) {
                            throw IllegalArgumentException("Invalid file name: $fileName")
                        }
                        // An existing file with the same name is overwritten.
                        body.byteStream().use { i -> FileOutputStream(outFile).use { o -> i.copyTo(o) } }
                        outFile.absolutePath
                    }
    }
}
