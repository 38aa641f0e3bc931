/*
 * Hands an image request for a stored model entity straight to the AI client and returns its
 * images unchanged.
 */
package com.selvoria.app.data.local

import com.selvoria.app.data.local.ai.GeneratedImage
import com.selvoria.app.data.local.db.LocalAiModelEntity

internal suspend fun LocalRepository.generateImageForEntity(
    entity: LocalAiModelEntity,
    prompt: String,
    size: String,
    n: Int,
): List<GeneratedImage> {
    return aiClient.generateImage(entity, prompt, size, n)
}
