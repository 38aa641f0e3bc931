/*
 * Reports how an export ended: a success toast naming the file when saved, otherwise the
 * export-failed toast with the reason "io error".
 */
package com.selvoria.app.ui.screens.sessions

import com.selvoria.app.R

internal suspend fun SessionDetailViewModel.showExportResultToast(saved: Boolean, fileName: String) {
    if (saved) {
        showToast(string(R.string.sessions_detail_export_success, fileName))
    } else {
        showToast(string(R.string.sessions_detail_export_failed, "io error"))
    }
}
