/*
 * Passes each RealtimeEvent straight through to the wrapped downstream collector, with no
 * filtering, buffering or transformation.
 */
package com.selvoria.app.data.local

import com.selvoria.app.data.remote.RealtimeEvent

import kotlinx.coroutines.flow.FlowCollector

private class RegenerateCollector(private val downstream: FlowCollector<RealtimeEvent>) : FlowCollector<RealtimeEvent> {
    override suspend fun emit(value: RealtimeEvent) {
        downstream.emit(value)
    }
}
