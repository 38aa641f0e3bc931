/*
 * Models download progress as idle, in progress with a percent, or finished with the resulting
 * file.
 */
package com.selvoria.app.ui.screens.settings

import java.io.File

sealed class DownloadUiState {
    data object Idle : DownloadUiState()
    data class Downloading(val percent: Int) : DownloadUiState()
    data class Done(val file: File) : DownloadUiState()
}
