/*
 * Wraps another FlowCollector and passes each emitted event on to it unchanged.
 */
package com.selvoria.app.data.local

import com.selvoria.app.data.remote.RealtimeEvent
import kotlinx.coroutines.flow.FlowCollector

internal class PipelineEventForwarder(
    private val collector: FlowCollector<RealtimeEvent>
) : FlowCollector<RealtimeEvent> {
    override suspend fun emit(value: RealtimeEvent) {
        // Suspends until the wrapped collector has accepted the event.
        collector.emit(value)
    }
}
