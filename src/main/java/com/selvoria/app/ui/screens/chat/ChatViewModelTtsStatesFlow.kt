/*
 * Maps each chat session state from the source to its mutable flow of string-keyed TTS UI states,
 * emitting the flow rather than the map.
 */
package com.selvoria.app.ui.screens.chat

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.flow.MutableStateFlow

class ChatViewModelTtsStatesFlow(
    private val source: Flow<ChatSessionState>,
) : Flow<MutableStateFlow<Map<String, MessageTtsUiState>>> {
    override suspend fun collect(collector: FlowCollector<MutableStateFlow<Map<String, MessageTtsUiState>>>) {
        // Emits once per upstream state, and repeated states are not filtered out.
        source.collect { state ->
            collector.emit(state.ttsStates)
        }
    }
}
