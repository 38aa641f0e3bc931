/*
 * Click callback that passes a session row's id to onOpenChat; when the id is null nothing
 * happens, so onOpenChat never receives null.
 */
package com.selvoria.app.ui.screens.sessions

/** Creates row action callbacks. */
internal class SessionOpenChatClick(
    private val row: SessionListRow,
    private val onOpenChat: (String) -> Unit,
) : () -> Unit {
    companion object {
        operator fun invoke(row: SessionListRow, onOpenChat: (String) -> Unit): () -> Unit =
            SessionOpenChatClick(row, onOpenChat)
    }

    override fun invoke() {
        row.id?.let { onOpenChat(it) }
    }
}
