/*
 * Collects the client's failover stream, appending chunks to caller-owned builders while relaying
 * them to the coalescer. Usage and error details land in public fields the caller reads after run
 * returns.
 */
package com.selvoria.app.data.local.ai

import com.selvoria.app.data.model.ReasoningEffort
import com.selvoria.app.data.remote.RealtimeEvent

import java.util.concurrent.CancellationException

internal class ModelStreamCall(
    private val callbacks: LocalPipelineCallbacks,
    private val messages: List<Map<String, Any>>,
    private val extra: Map<String, Any>,
    private val streamRelay: LocalStreamEventCoalescer,
    private val fullReasoning: StringBuilder,
    private val fullContent: StringBuilder,
) {
    var usedModelName: String = ""
    var usedActualModel: String = ""
    var usage: Map<String, Any?>? = null
    /**
     * Holds the last error only; an error event does not end collection.
     */
    var streamError: String? = null

    suspend fun run() {
        callbacks.aiClient.chatStreamWithFailover(callbacks.modelQueue, messages, extra).collect { event ->
            if (callbacks.generationController.isStopped()) {
                // Checked before each event, so stopping aborts the collect by throwing.
                throw CancellationException("生成已停止")
            }
            when (event) {
                is RealtimeEvent.StreamStart -> streamRelay.onStart()
                is RealtimeEvent.ReasoningChunk -> {
                    // With effort NONE, reasoning chunks reach neither the builder nor the relay.
                    if (callbacks.reasoningEffort != ReasoningEffort.NONE) {
                        fullReasoning.append(event.chunk)
                        streamRelay.onReasoningChunk(event.chunk)
                    }
                }
                is RealtimeEvent.StreamChunk -> {
                    fullContent.append(event.chunk)
                    streamRelay.onContentChunk(event.chunk)
                }
                is RealtimeEvent.Usage -> {
                    // A null field keeps the earlier value instead of erasing it.
                    usedModelName = event.modelDisplayName ?: usedModelName
                    usedActualModel = event.model ?: usedActualModel
                    // Only the latest usage is kept; 120 input and 30 output give total 150.
                    usage =
                        mapOf(
                            "prompt" to event.inputTokens,
                            "completion" to event.outputTokens,
                            "total" to event.inputTokens + event.outputTokens,
                        )
                }
                is RealtimeEvent.Error -> streamError = event.message
                else -> Unit
            }
        }
    }
}
