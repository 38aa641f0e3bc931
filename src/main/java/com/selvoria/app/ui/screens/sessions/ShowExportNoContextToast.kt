/*
 * Shows the export-failed toast with the fixed reason "no context" in the message.
 */
package com.selvoria.app.ui.screens.sessions

import com.selvoria.app.R

internal suspend fun SessionDetailViewModel.showExportNoContextToast() {
    showToast(string(R.string.sessions_detail_export_failed, "no context"))
}
