/*
 * Suspends until the list finishes animating its scroll to the given index.
 */
package com.selvoria.app.ui.screens.chat

import androidx.compose.foundation.lazy.LazyListState

internal suspend fun scrollToMessageItem(listState: LazyListState, targetIndex: Int) {
    listState.animateScrollToItem(targetIndex)
}
