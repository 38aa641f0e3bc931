/*
 * Wraps an untyped flow and re-emits each value as an exec confirmation event.
 */
package com.selvoria.app.ui.screens.chat

import com.selvoria.app.data.remote.ExecConfirmationRequest
import com.selvoria.app.data.remote.RealtimeEvent
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

internal class ConnectLocalHookEventsMapFlow(private val flow: Flow<*>) : Flow<RealtimeEvent.ExecConfirmationRequired> {
        override suspend fun collect(collector: FlowCollector<RealtimeEvent.ExecConfirmationRequired>) {
            // Any value that is not an ExecConfirmationRequest throws ClassCastException and ends
            // collection.
            flow.collect { value -> collector.emit(RealtimeEvent.ExecConfirmationRequired(value as ExecConfirmationRequest)) }
        }
    }
