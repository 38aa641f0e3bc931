/*
 * Click callback that toggles a session row's pinned flag through the view model, passing the
 * row's current pinned value; rows with a null id are ignored.
 */
package com.selvoria.app.ui.screens.sessions

/** Creates row action callbacks. */
internal class SessionPinClick(
    private val row: SessionListRow,
    private val viewModel: SessionsViewModel,
) : () -> Unit {
    companion object {
        operator fun invoke(
            row: SessionListRow,
            viewModel: SessionsViewModel,
        ): () -> Unit = SessionPinClick(row, viewModel)
    }

    override fun invoke() {
        row.id?.let { viewModel.togglePinned(it, row.pinned) }
    }
}
