/*
 * Pipes an untyped state flow into a collector in one suspend call, which never returns normally
 * because a StateFlow never completes.
 */
package com.selvoria.app.ui.screens.chat

import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.emitAll

class ChatViewModelTtsStatesFlatMapLatest {
    suspend fun invoke(collector: FlowCollector<Any?>, flow: MutableStateFlow<Any?>) {
        // Emits the current value first, then later distinct values, until cancelled.
        collector.emitAll(flow)
    }
}
