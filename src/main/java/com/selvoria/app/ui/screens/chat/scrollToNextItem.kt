/*
 * Animates the list so the item after targetItemIndex is at the top.
 */
package com.selvoria.app.ui.screens.chat

import androidx.compose.foundation.lazy.LazyListState

internal suspend fun scrollToNextItem(
    listState: LazyListState,
    targetItemIndex: Int,
) {
    // The +1 means index 4 scrolls to item 5, not to item 4 itself.
    listState.animateScrollToItem(targetItemIndex + 1)
}
