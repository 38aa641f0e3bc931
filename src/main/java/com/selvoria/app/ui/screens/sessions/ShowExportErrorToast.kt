/*
 * Shows the export-failed toast with the exception's message, or an empty string when that is
 * null.
 */
package com.selvoria.app.ui.screens.sessions

import com.selvoria.app.R

internal suspend fun SessionDetailViewModel.showExportErrorToast(e: Exception) {
    showToast(string(R.string.sessions_detail_export_failed, e.message ?: ""))
}
