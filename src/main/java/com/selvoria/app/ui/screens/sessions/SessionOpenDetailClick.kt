/*
 * Click callback that passes a session row's id to onOpenDetail; when the id is null nothing
 * happens, so onOpenDetail never receives null.
 */
package com.selvoria.app.ui.screens.sessions

/** Creates row action callbacks. */
internal class SessionOpenDetailClick(
    private val row: SessionListRow,
    private val onOpenDetail: (String) -> Unit,
) : () -> Unit {
    companion object {
        operator fun invoke(row: SessionListRow, onOpenDetail: (String) -> Unit): () -> Unit =
            SessionOpenDetailClick(row, onOpenDetail)
    }

    override fun invoke() {
        row.id?.let { onOpenDetail(it) }
    }
}
