/*
 * Wraps a producer scope so that a thinking card can be pushed into its channel as a realtime
 * event.
 */
package com.selvoria.app.data.local

import com.selvoria.app.data.model.ThinkingCard
import com.selvoria.app.data.remote.RealtimeEvent
import kotlinx.coroutines.channels.ProducerScope

internal class ThinkingCardUpdateSender(
    private val scope: ProducerScope<RealtimeEvent>
) {
    /** Send a ThinkingCardUpdate event to the flow. */
    internal suspend fun send(card: ThinkingCard) {
        // Suspends while the channel is full.
        scope.send(RealtimeEvent.ThinkingCardUpdate(card))
    }
}
