package com.selvoria.app.ui.screens.chat

import androidx.compose.foundation.lazy.LazyListState
import androidx.compose.runtime.State
import com.selvoria.app.data.model.Message

internal suspend fun scrollToLastMessage(listState: LazyListState, messages: State<List<Message>>) {
    // Item 0 is the background card, so the last message is item messages.size; on an empty list
    // this is the card itself.
    listState.animateScrollToItem(messages.value.size)
}
