/*
 * Pipes an untyped state flow into a collector; values are conflated, so a slow collector sees
 * only the newest pending value.
 */
package com.selvoria.app.ui.screens.chat

import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.emitAll

class ExecConfirmationFlatMapLatest {
    suspend fun invoke(collector: FlowCollector<Any?>, flow: MutableStateFlow<Any?>) {
        // Starts with the flow's current value, then follows updates until cancelled.
        collector.emitAll(flow)
    }
}
