/*
 * Maps each chat session state from the source to its streaming content preview flow, emitting the
 * flow rather than its current text.
 */
package com.selvoria.app.ui.screens.chat

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.flow.MutableStateFlow

class ChatViewModelStreamingContentFlow(
    private val source: Flow<ChatSessionState>,
) : Flow<MutableStateFlow<String>> {
    override suspend fun collect(collector: FlowCollector<MutableStateFlow<String>>) {
        // Emits once per upstream state, with no filtering of repeats.
        source.collect { state ->
            collector.emit(state.streamingContentPreview)
        }
    }
}
