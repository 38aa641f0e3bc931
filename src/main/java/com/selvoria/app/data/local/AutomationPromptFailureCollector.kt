package com.selvoria.app.data.local

import com.selvoria.app.data.remote.RealtimeEvent
import kotlinx.coroutines.flow.FlowCollector

internal class AutomationPromptFailureCollector(
    /** Starts as the caller's fallback text; holds the last error message once one arrives. */
    var failure: String
) : FlowCollector<RealtimeEvent> {
    /**
     * Only Error events are kept. A later error overwrites the earlier message, so the last one
     * wins.
     */
    override suspend fun emit(value: RealtimeEvent) {
        if (value is RealtimeEvent.Error) {
            failure = value.message
        }
    }
}
