/*
 * Asks describeImageViaQueue to describe an image for the session's id, passing a lambda that
 * reads the controller's stop state whenever it is invoked, not a snapshot.
 */
package com.selvoria.app.data.local

import com.selvoria.app.data.local.ai.LocalGenerationController
import com.selvoria.app.data.local.db.LocalSessionEntity

private suspend fun LocalRepository.describeImageForPipeline(
    session: LocalSessionEntity,
    generationController: LocalGenerationController,
    imageUrl: String,
    prompt: String
): String {
    return describeImageViaQueue(
        imageUrl, prompt, session.id,
        isStopped = { generationController.isStopped() }
    )
}
