/*
 * Click callback that toggles a session row's archived flag through the view model, passing the
 * row's current archived value; rows with a null id are ignored.
 */
package com.selvoria.app.ui.screens.sessions

/** Creates row action callbacks. */
internal class SessionArchiveClick(
    private val row: SessionListRow,
    private val viewModel: SessionsViewModel,
) : () -> Unit {
    companion object {
        operator fun invoke(
            row: SessionListRow,
            viewModel: SessionsViewModel,
        ): () -> Unit = SessionArchiveClick(row, viewModel)
    }

    override fun invoke() {
        row.id?.let { viewModel.toggleArchived(it, row.archived) }
    }
}
