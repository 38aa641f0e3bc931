/*
 * Awaits the view model's save to Downloads, then releases the shared downloading flag and reports
 * the outcome in a snackbar.
 */
package com.selvoria.app.ui.screens.chat

import android.content.Context
import androidx.compose.material3.SnackbarHostState
import androidx.compose.runtime.MutableState
import com.selvoria.app.R

/** 将 workspace 文件保存到 Downloads，并以 snackbar 提示成功与否。 */
internal suspend fun WorkspaceFileDownloadNotice(
    viewModel: WorkspaceViewModel,
    context: Context,
    f: WorkspaceFile,
    snackbarHost: SnackbarHostState,
    downloading: MutableState<String?>,
) {
    val result = viewModel.saveToDownloads(context, f)
    // Cleared before the snackbar because showSnackbar suspends until it is dismissed. Clearing it
    // later would keep the spinner up and block new downloads for that long.
    downloading.value = null
    val msg =
        if (result != null) {
            // The non-null result fills the placeholder of the success message.
            context.getString(R.string.workspace_downloaded_to, result)
        } else {
            context.getString(R.string.workspace_download_failed)
        }
    snackbarHost.showSnackbar(msg)
}
