/*
 * Click callback that puts a session row into the renaming state holder; when the row's id is null
 * the held value is left unchanged, so nothing is set.
 */
package com.selvoria.app.ui.screens.sessions

import androidx.compose.runtime.MutableState

/** Creates row action callbacks. */
internal class SessionRenameClick(
    private val row: SessionListRow,
    private val renaming: MutableState<SessionListRow?>,
) : () -> Unit {
    companion object {
        operator fun invoke(
            row: SessionListRow,
            renaming: MutableState<SessionListRow?>,
        ): () -> Unit = SessionRenameClick(row, renaming)
    }

    override fun invoke() {
        if (row.id != null) renaming.value = row
    }
}
