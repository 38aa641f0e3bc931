package com.selvoria.app.ui.screens.chat

import androidx.compose.foundation.lazy.LazyListState
import androidx.compose.runtime.State
import com.selvoria.app.data.model.Message

internal suspend fun scrollToLastMessage(listState: LazyListState, messages: State<List<Message>>) {
    // On an empty list lastIndex is -1, so call this only when messages exist.
    listState.animateScrollToItem(messages.value.lastIndex)
}
