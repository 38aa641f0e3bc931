/*
 * Adapts describeImageViaQueue to the pipeline's function type, which takes image URL and question
 * and returns a description. It fixes the session id and passes a stop check that reads the
 * generation controller each time it is called.
 */
package com.selvoria.app.data.local

import com.selvoria.app.data.local.ai.LocalGenerationController

/**
 * The pipeline's vision describer: describes an image through the image queue.
 */
internal class PipelineVisionDescriber(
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
