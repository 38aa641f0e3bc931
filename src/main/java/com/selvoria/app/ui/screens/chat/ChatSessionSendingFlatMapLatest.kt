/*
 * Forwards every value of one session's StateFlow to the collector; under transformLatest a
 * session switch cancels it and starts the next one.
 */
package com.selvoria.app.ui.screens.chat

import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.emitAll

class ChatSessionSendingFlatMapLatest {
    suspend fun invoke(collector: FlowCollector<Any?>, flow: MutableStateFlow<Any?>) {
        // Never returns normally: a StateFlow never completes, so only cancellation ends it.
        collector.emitAll(flow)
    }
}
