/*
 * Builds the click handler for a workspace file's download button. The shared downloading state
 * holds the path of the file in transfer and gates every tap. Devices below Android Q go through a
 * create-document launcher, and newer ones run WorkspaceFileDownloadNotice in the given scope.
 */
package com.selvoria.app.ui.screens.chat

import android.content.Context
import android.net.Uri
import android.os.Build
import androidx.activity.compose.ManagedActivityResultLauncher
import androidx.compose.material3.SnackbarHostState
import androidx.compose.runtime.MutableState
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

private fun WorkspaceFileDownloadAction(
    f: WorkspaceFile,
    createDownloadDocument: ManagedActivityResultLauncher<String, Uri?>,
    scope: CoroutineScope,
    downloading: MutableState<String?>,
    pendingLegacyDownload: MutableState<WorkspaceFile?>,
    viewModel: WorkspaceViewModel,
    context: Context,
    snackbarHost: SnackbarHostState,
): () -> Unit =
    {
        if (downloading.value == null) {
            // Set before either branch starts, so a repeat tap during the picker or the save is
            // ignored.
            downloading.value = f.path
            // Q is API 29; anything older takes the document launcher path.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q) {
                // 旧版 Android 没有 MediaStore Downloads：改用 SAF 创建文档。
                pendingLegacyDownload.value = f
                // The file name is passed as the launcher's input.
                createDownloadDocument.launch(f.name)
            } else {
                // The save suspends, so it runs in the caller's scope and not on the click itself.
                scope.launch {
                    WorkspaceFileDownloadNotice(viewModel, context, f, snackbarHost, downloading)
                }
            }
        }
    }
