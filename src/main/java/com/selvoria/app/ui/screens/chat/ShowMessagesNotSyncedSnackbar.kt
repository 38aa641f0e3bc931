/*
 * Shows the localized not-synced message in a snackbar, suspending until the snackbar is dismissed
 * or times out.
 */
package com.selvoria.app.ui.screens.chat

import android.content.Context

import androidx.compose.material3.SnackbarHostState

import com.selvoria.app.R

internal suspend fun showMessagesNotSyncedSnackbar(
    snackbarHostState: SnackbarHostState,
    context: Context
) {
    snackbarHostState.showSnackbar(
        context.getString(R.string.chat_messages_not_synced)
    )
}
