/*
 * Shows a toast with the localized message that there was nothing to export.
 */
package com.selvoria.app.ui.screens.sessions

import com.selvoria.app.R

internal suspend fun SessionDetailViewModel.showExportEmptyToast() {
    showToast(string(R.string.sessions_detail_export_empty))
}
