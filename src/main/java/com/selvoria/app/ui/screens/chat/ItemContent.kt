/*
 * Renders one row of a list of workspace files and wires its open, delete, download and preview
 * actions to shared Compose state. Each row's progress flags come from comparing file.path with
 * the shared downloading and previewFileName values, so only the matching row shows progress.
 * Deleting only records the file in deletingFile. Downloads on Android 10 and later go through the
 * create-document launcher, while older versions go through pendingLegacyDownload.
 */
package com.selvoria.app.ui.screens.chat

import android.content.Context
import android.net.Uri
import android.os.Build
import androidx.activity.compose.ManagedActivityResultLauncher
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.SnackbarHostState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import com.selvoria.app.R
import java.io.File
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

/**
 * Implements the composable (LazyItemScope, Int) function type, so an instance can be passed
 * directly as an item content block. The index must lie within items.
 */
internal class ItemContent(
    private val items: List<WorkspaceFile>,
    private val viewModel: WorkspaceViewModel,
    private val createDownloadDocument: ManagedActivityResultLauncher<String, Uri?>,
    private val scope: CoroutineScope,
    private val context: Context,
    private val downloading: MutableState<String?>,
    private val previewLoading: MutableState<Boolean>,
    private val previewFileName: MutableState<String?>,
    private val deletingFile: MutableState<WorkspaceFile?>,
    private val pendingLegacyDownload: MutableState<PendingLegacyDownload?>,
    private val snackbarHost: SnackbarHostState,
    private val previewFile: MutableState<File?>
) : @Composable (LazyItemScope, Int) -> Unit {
    @Composable
    override fun invoke(itemScope: LazyItemScope, index: Int) {
        val file = items[index]
        // downloading holds the path being saved, or null; rows sharing a path would both show
        // progress.
        val isDownloading = downloading.value == file.path
        // Both checks are needed: previewLoading says a load is running, previewFileName says for
        // which file.
        val isPreviewLoading = previewLoading.value && previewFileName.value == file.path
        
        WorkspaceFileItem(
            file = file,
            isDownloading = isDownloading,
            isPreviewLoading = isPreviewLoading,
            onOpen = {
                viewModel.openFile(file)
            },
            onDelete = {
                deletingFile.value = file
            },
            onDownload = {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                    val defaultName = viewModel.getDefaultDownloadFileName(file)
                    createDownloadDocument.launch(defaultName)
                    // downloadWorkspaceFile resets this marker to null once a save finishes.
                    scope.launch {
                        downloading.value = file.path
                    }
                } else {
                    // Below Android 10 the file is only queued as a pending legacy download; this
                    // handler starts no save itself.
                    pendingLegacyDownload.value = file.toPendingLegacyDownload()
                }
            },
            onPreview = {
                // Only one preview may load at a time, and none while a preview is shown
                if (!previewLoading.value && previewFile.value == null) {
                    // Set synchronously before the coroutine starts, so a second tap sees
                    // previewLoading true and is ignored.
                    previewFileName.value = file.path
                    previewLoading.value = true
                    scope.launch {
                        try {
                            val downloaded = viewModel.downloadFileForPreview(context, file)
                            // A null result counts as failure and reuses the download-failed
                            // message.
                            if (downloaded != null) {
                                previewFile.value = downloaded
                            } else {
                                snackbarHost.showSnackbar(
                                    context.getString(R.string.workspace_download_failed)
                                )
                            }
                        } finally {
                            // Runs even if the download throws or is cancelled, so the guard above
                            // never stays blocked.
                            previewLoading.value = false
                            previewFileName.value = null
                        }
                    }
                }
            }
        )
    }
}
