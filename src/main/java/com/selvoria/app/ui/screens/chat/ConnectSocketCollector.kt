/*
 * Passes every realtime event to the view model's handleRealtimeEvent, one at a time in arrival
 * order.
 */
package com.selvoria.app.ui.screens.chat

import com.selvoria.app.data.remote.RealtimeEvent
import kotlinx.coroutines.flow.FlowCollector

internal class ConnectSocketCollector(private val model: ChatViewModel) : FlowCollector<RealtimeEvent> {
        override suspend fun emit(value: RealtimeEvent) {
            model.handleRealtimeEvent(value)
        }
    }
