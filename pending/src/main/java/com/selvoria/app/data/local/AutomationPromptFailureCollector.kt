package com.selvoria.app.data.local

import com.selvoria.app.data.remote.RealtimeEvent
import kotlin.jvm.internal.Ref
import kotlinx.coroutines.flow.FlowCollector

private class AutomationPromptFailureCollector(
    private val failure: Ref.ObjectRef<String>
) : FlowCollector<RealtimeEvent> {
    /**
     * Only Error events are kept. A later error overwrites the earlier message, so the last one
     * wins.
     */
    override suspend fun emit(value: RealtimeEvent) {
        if (value is RealtimeEvent.Error) {
            failure.element = value.message
        }
    }
}
