package com.selvoria.app.data.local

import com.selvoria.app.data.local.ai.LocalGenerationController

/**
 * Callback 8 — describe-image via the image queue.
 */
internal class ChatWithPipelineCallbacks8(
    private val repository: LocalRepository,
    private val sessionId: String,
    private val generationController: LocalGenerationController,
): suspend (String, String) -> String {
    /**
     * The stop check is passed as a lambda rather than a value, so every check reads the
     * controller's current stop state.
     */
    override suspend fun invoke(imageUrl: String, question: String): String {
        return repository.describeImageViaQueue(
            imageUrl, question, sessionId,
            { generationController.isStopped() },
        )
    }
}
