package com.selvoria.app.ui.screens.sessions

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember

/**
 * Renders the session row at a given index with its row actions.
 */
internal class SessionRowItemContent(
    private val items: List<SessionListRow>,
    private val onOpenChat: (String) -> Unit,
    private val viewModel: SessionsViewModel,
    private val onOpenDetail: (String) -> Unit,
    private val onOpenStoryGraph: (String) -> Unit,
    private val renaming: MutableState<SessionListRow?>,
    private val deleting: MutableState<SessionListRow?>,
) {
    @Composable
    operator fun invoke(scope: LazyItemScope, index: Int) {
        // index must lie within items; an out-of-range index throws.
        val row = items[index]
        // Actions are remembered per row and captured value, so recomposition reuses them until a
        // key changes.
        SessionItem(
            row,
            remember(row, onOpenChat) { openChatAction(row, onOpenChat) },
            remember(row) { renameAction(row, renaming) },
            remember(row) { deleteAction(row, deleting) },
            remember(row, viewModel) { viewModelAction3(row, viewModel) },
            remember(row, viewModel) { viewModelAction4(row, viewModel) },
            remember(row, onOpenDetail) { detailAction(row, onOpenDetail) },
            remember(row, viewModel) { viewModelAction6(row, viewModel) },
            remember(row, onOpenStoryGraph) { storyGraphAction(row, onOpenStoryGraph) },
        )
    }
}
