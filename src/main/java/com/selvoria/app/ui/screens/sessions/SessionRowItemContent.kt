/*
 * Shows one session row of a lazy list. It looks up the row at the given index and passes it to
 * SessionItem together with eight action objects, each built from that row. Each object is wrapped
 * in remember and keyed on the row plus whatever callback or view model it captures, so
 * recomposing an unchanged row reuses the same instances.
 */
package com.selvoria.app.ui.screens.sessions

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember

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
        // The index must lie within items, otherwise the lookup throws, so the list's item count
        // has to match items.size.
        val row = items[index]
        // The rename and delete objects are keyed only on the row, not on the renaming or deleting
        // state holders they capture.
        SessionItem(
            row,
            remember(row, onOpenChat) { SessionOpenChatClick(row, onOpenChat) },
            remember(row) { SessionRenameClick(row, renaming) },
            remember(row) { SessionDeleteClick(row, deleting) },
            remember(row, viewModel) { SessionPinClick(row, viewModel) },
            remember(row, viewModel) { SessionFavoriteClick(row, viewModel) },
            remember(row, onOpenDetail) { SessionOpenDetailClick(row, onOpenDetail) },
            remember(row, viewModel) { SessionArchiveClick(row, viewModel) },
            remember(row, onOpenStoryGraph) { SessionOpenStoryGraphClick(row, onOpenStoryGraph) },
        )
    }
}
