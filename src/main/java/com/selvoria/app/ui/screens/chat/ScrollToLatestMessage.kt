package com.selvoria.app.ui.screens.chat

import androidx.compose.foundation.lazy.LazyListState
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import com.selvoria.app.data.model.Message

// The first scroll jumps straight to the end; later ones animate. Item 0 of the list is the
// background card, so the last message is item messages.size.
internal suspend fun scrollToLatestMessage(
    listState: LazyListState,
    messages: State<List<Message>>,
    initialLoad: MutableState<Boolean>,
) {
    // An empty list leaves initialLoad true, so the first non-empty list still jumps rather than
    // animating.
    if (messages.value.isNotEmpty()) {
        if (initialLoad.value) {
            listState.scrollToItem(messages.value.size)
            initialLoad.value = false
        } else {
            listState.animateScrollToItem(messages.value.size)
        }
    }
}
