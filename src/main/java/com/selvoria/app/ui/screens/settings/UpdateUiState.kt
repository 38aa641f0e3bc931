/*
 * Holds the stage of an update check: idle, checking, then a found release, up to date, or an
 * error message.
 */
package com.selvoria.app.ui.screens.settings

import com.selvoria.app.update.UpdateChecker

sealed class UpdateUiState {
    data object Idle : UpdateUiState()
    data object Checking : UpdateUiState()
    data class Available(val info: UpdateChecker.ReleaseInfo) : UpdateUiState()
    data object UpToDate : UpdateUiState()
    data class Error(val message: String) : UpdateUiState()
}
