/*
 * Relays each value of the state flow into the collector; emitAll on a StateFlow suspends until
 * cancelled.
 */
package com.selvoria.app.ui.screens.chat

import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.emitAll

class PlotChoicesFlatMapLatest {
    suspend fun invoke(collector: FlowCollector<Any?>, flow: MutableStateFlow<Any?>) {
        collector.emitAll(flow)
    }
}
