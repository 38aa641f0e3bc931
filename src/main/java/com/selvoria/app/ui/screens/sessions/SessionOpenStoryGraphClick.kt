/*
 * Click callback that passes a session row's id to onOpenStoryGraph; when the id is null the call
 * is skipped, so onOpenStoryGraph never receives a null id.
 */
package com.selvoria.app.ui.screens.sessions

/** Creates row action callbacks. */
internal class SessionOpenStoryGraphClick(
    private val row: SessionListRow,
    private val onOpenStoryGraph: (String) -> Unit,
) : () -> Unit {
    companion object {
        operator fun invoke(
            row: SessionListRow,
            onOpenStoryGraph: (String) -> Unit,
        ): () -> Unit = SessionOpenStoryGraphClick(row, onOpenStoryGraph)
    }

    override fun invoke() {
        row.id?.let { onOpenStoryGraph(it) }
    }
}
