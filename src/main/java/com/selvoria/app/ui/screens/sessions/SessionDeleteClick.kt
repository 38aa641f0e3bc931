/*
 * Click callback that puts a session row into the deleting state holder; when the row's id is null
 * the held value is left unchanged, so nothing is set.
 */
package com.selvoria.app.ui.screens.sessions

import androidx.compose.runtime.MutableState

/** Creates row action callbacks. */
internal class SessionDeleteClick(
    private val row: SessionListRow,
    private val deleting: MutableState<SessionListRow?>,
) : () -> Unit {
    companion object {
        operator fun invoke(
            row: SessionListRow,
            deleting: MutableState<SessionListRow?>,
        ): () -> Unit = SessionDeleteClick(row, deleting)
    }

    override fun invoke() {
        if (row.id != null) deleting.value = row
    }
}
