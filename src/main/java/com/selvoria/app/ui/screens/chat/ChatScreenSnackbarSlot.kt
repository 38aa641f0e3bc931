/*
 * Supplies the snackbar slot as a composable function object that shows whatever snackbars are
 * posted to the given SnackbarHostState.
 */
package com.selvoria.app.ui.screens.chat

import androidx.compose.material3.SnackbarHost
import androidx.compose.material3.SnackbarHostState
import androidx.compose.runtime.Composable

internal class ChatScreenSnackbarSlot(
    private val snackbarHostState: SnackbarHostState,
) : @Composable () -> Unit {
    @Composable
    override fun invoke() {
            SnackbarHost(hostState = snackbarHostState)
    }
}
