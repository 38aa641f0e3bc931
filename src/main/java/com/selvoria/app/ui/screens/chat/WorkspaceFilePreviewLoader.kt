/*
 * Fetches a workspace file to local storage, then routes it by type. Plain text and PDF open
 * directly, and any other type is published through previewFile. The loading flag is always reset
 * once the fetch returns. A null result shows a failure snackbar and leaves the preview state
 * untouched.
 */
package com.selvoria.app.ui.screens.chat

import android.content.Context
import androidx.compose.material3.SnackbarHostState
import androidx.compose.runtime.MutableState
import com.selvoria.app.R
import java.io.File

/** 加载 workspace 文件到本地并按类型打开，失败则 snackbar 提示。 */
internal suspend fun WorkspaceFilePreviewLoader(
    viewModel: WorkspaceViewModel,
    context: Context,
    f: WorkspaceFile,
    snackbarHost: SnackbarHostState,
    previewLoading: MutableState<Boolean>,
    previewFileName: MutableState<String?>,
    previewFile: MutableState<File?>,
) {
    val local = viewModel.prepareForOpen(context, f.path)
    // Reset on success and on failure alike, so the loading indicator never sticks.
    previewLoading.value = false
    if (local != null) {
        when {
            // 纯文本类文件：直接打开本地文件。
            isPlainTextWorkspaceFile(f.name, f.mimeType) -> {
                // Only text files are allowed a browser fallback; the PDF call below uses the
                // default.
                openLocalWorkspaceFile(context, local, allowBrowserFallback = true)
                // The file has been handed off, so the pending preview name is dropped.
                previewFileName.value = null
            }
            // PDF：直接打开本地文件。
            isPdfWorkspaceFile(f.name, f.mimeType) -> {
                openLocalWorkspaceFile(context, local)
                previewFileName.value = null
            }
            // 其他类型：交给预览状态展示。
            else -> previewFile.value = local
        }
    } else {
        snackbarHost.showSnackbar(context.getString(R.string.workspace_preview_load_failed))
    }
}
