/*
 * Passes each realtime event from sending a message to the model's shared handler, with the given
 * chat job, which may be null.
 */
package com.selvoria.app.ui.screens.chat

import com.selvoria.app.data.remote.RealtimeEvent

import kotlinx.coroutines.Job
import kotlinx.coroutines.flow.FlowCollector

class SendMessageChatCollector(private val model: ChatViewModel, private val chatJob: Job?) : FlowCollector<RealtimeEvent> {
    override suspend fun emit(value: RealtimeEvent) {
        model.handleRealtimeEvent(value, chatJob)
    }
}
