/*
 * Launches the AI pipeline on the given scope with no tools and no progress reporter, then relays
 * each event from the callbacks channel into this flow, clearing isAgent on five event types.
 */
package com.selvoria.app.data.local

import com.selvoria.app.data.local.ai.LocalPipelineCallbacks
import com.selvoria.app.data.local.ai.PipelineContext
import com.selvoria.app.data.local.ai.aiPipeline
import com.selvoria.app.data.remote.RealtimeEvent
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.launch

private suspend fun FlowCollector<RealtimeEvent>.forwardPipelineEvents(
    scope: CoroutineScope,
    callbacks: LocalPipelineCallbacks,
    ctx: PipelineContext
) {
    val pipelineJob = scope.launch {
        try {
            aiPipeline.process(ctx, callbacks, emptyList(), progressReporter = null)
        } finally {
            // Closing in finally ends the for loop below even if process throws; without it
            // collection would wait forever.
            callbacks.eventChannel.close()
        }
    }
    for (event in callbacks.eventChannel) {
        // Re-emit pipeline events with their flag cleared
        val forwarded = when (event) {
            is RealtimeEvent.NewMessage -> event.copy(isAgent = false)
            is RealtimeEvent.StreamEnd -> event.copy(isAgent = false)
            is RealtimeEvent.AiResponse -> event.copy(isAgent = false)
            is RealtimeEvent.Filtered -> event.copy(isAgent = false)
            is RealtimeEvent.Error -> event.copy(isAgent = false)
            else -> event
        }
        emit(forwarded)
    }
    // The channel is closed by now, so this waits only for the pipeline job to finish.
    pipelineJob.join()
}
