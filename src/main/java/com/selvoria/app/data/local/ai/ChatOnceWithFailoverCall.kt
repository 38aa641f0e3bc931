/*
 * Delegates one chat turn to the client's failover routine, passing the pipeline's model queue and
 * session id.
 */
package com.selvoria.app.data.local.ai

internal class ChatOnceWithFailoverCall(
    private val callbacks: LocalPipelineCallbacks,
    private val messages: List<Map<String, Any>>,
    private val extra: Map<String, Any>,
    private val streamCallbacks: LocalAiStreamCallbacks,
) {
    /**
     * The stop check is a lambda, so the controller's state is read whenever the client polls it.
     */
    suspend fun run(): LocalAiResult =
        callbacks.aiClient.chatOnceWithFailover(
            callbacks.modelQueue,
            messages,
            extra,
            callbacks.session.id,
            { callbacks.generationController.isStopped() },
            streamCallbacks,
        )
}
