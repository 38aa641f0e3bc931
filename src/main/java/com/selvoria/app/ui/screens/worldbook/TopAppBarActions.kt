/*
 * Supplies the top app bar's two icon buttons. Each button only sets a flag to true, one to show
 * the edit-book dialog and one to show the delete-book dialog; whatever reads those states shows
 * the dialogs.
 */
package com.selvoria.app.ui.screens.worldbook

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.IconButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState

internal class TopAppBarActions(
    private val showEditBookDialog: MutableState<Boolean>,
    private val showDeleteBookDialog: MutableState<Boolean>,
) {
    @Composable
    fun RowScope.Actions() {
        IconButton(onClick = { showEditBookDialog.value = true }) { editBookIcon() }
        IconButton(onClick = { showDeleteBookDialog.value = true }) { deleteBookIcon() }
    }
}
