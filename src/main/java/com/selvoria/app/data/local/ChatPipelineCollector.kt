package com.selvoria.app.data.local

import com.selvoria.app.data.local.ai.LocalPipelineCallbacks
import com.selvoria.app.data.local.ai.PipelineContext
import com.selvoria.app.data.local.db.LocalSessionEntity
import com.selvoria.app.data.remote.RealtimeEvent
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.flow.FlowCollector

internal class ChatPipelineCollector(
    private val callbacks: LocalPipelineCallbacks,
    private val collector: FlowCollector<RealtimeEvent>,
    private val session: LocalSessionEntity,
    private val pipelineContext: PipelineContext,
    private val allowTools: Boolean,
    private val repository: LocalRepository
) {
    /**
     * Collects pipeline events from the callback channel and forwards them to [collector].
     * The pipeline job is launched first so that it runs concurrently with the event forwarding,
     * and it is joined once the channel is exhausted.
     */
    internal suspend fun collectPipeline(scope: CoroutineScope) {
        // Started before the loop so the pipeline can produce events while this coroutine forwards
        // them.
        val job = scope.launch {
            repository.runPipeline(session, callbacks, pipelineContext, allowTools)
        }
        // The loop ends only once eventChannel is closed; until then this call stays suspended.
        for (event in callbacks.eventChannel) {
            collector.emit(event)
        }
        // Returns only after the pipeline job has also finished.
        job.join()
    }
}
