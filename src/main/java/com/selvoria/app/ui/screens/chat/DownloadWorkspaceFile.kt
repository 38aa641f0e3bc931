/*
 * Saves a workspace file to the chosen URI through the view model, clears the downloading marker,
 * then shows a snackbar naming the file on success or a generic failure message otherwise.
 */
package com.selvoria.app.ui.screens.chat

import android.content.Context
import android.net.Uri
import androidx.compose.material3.SnackbarHostState
import androidx.compose.runtime.MutableState
import com.selvoria.app.R

internal suspend fun downloadWorkspaceFile(
    viewModel: WorkspaceViewModel,
    context: Context,
    file: WorkspaceFile,
    uri: Uri,
    snackbarHost: SnackbarHostState,
    downloading: MutableState<String?>
) {
    val success = viewModel.saveToUri(context, file, uri)
    // Cleared before the snackbar because showSnackbar suspends until the snackbar is dismissed,
    // so the row's progress indicator stops right away.
    downloading.value = null
    snackbarHost.showSnackbar(
        message = if (success) {
            context.getString(R.string.workspace_downloaded_to, file.name)
        } else {
            context.getString(R.string.workspace_download_failed)
        }
    )
}
