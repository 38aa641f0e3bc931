/*
 * Pipes an untyped state flow into a collector; the suspend call runs in the caller's coroutine
 * and ends only by cancellation.
 */
package com.selvoria.app.ui.screens.chat

import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.emitAll

class HookNotificationsFlatMapLatest {
    suspend fun invoke(collector: FlowCollector<Any?>, flow: MutableStateFlow<Any?>) {
        // Equal consecutive values are not re-emitted; StateFlow skips them by equality.
        collector.emitAll(flow)
    }
}
