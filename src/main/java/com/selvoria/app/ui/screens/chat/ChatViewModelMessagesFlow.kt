/*
 * Maps each chat session state from the source to its mutable messages flow, emitting the flow
 * itself rather than its current list.
 */
package com.selvoria.app.ui.screens.chat

import com.selvoria.app.data.model.Message
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.flow.MutableStateFlow

class ChatViewModelMessagesFlow(
    private val source: Flow<ChatSessionState>,
) : Flow<MutableStateFlow<List<Message>>> {
    override suspend fun collect(collector: FlowCollector<MutableStateFlow<List<Message>>>) {
        // Emits once per upstream state, and repeated states are not filtered out.
        source.collect { state ->
            collector.emit(state.messages)
        }
    }
}
