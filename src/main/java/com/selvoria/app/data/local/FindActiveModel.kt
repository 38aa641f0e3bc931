/*
 * Returns the active model for a purpose, blank meaning "chat", else any active model.
 */
package com.selvoria.app.data.local

import com.selvoria.app.data.local.db.LocalAiModelEntity

internal suspend fun LocalRepository.findActiveModel(purpose: String): LocalAiModelEntity? {
    val normalizedPurpose = purpose.ifBlank { "chat" }
    return aiModelDao.getActiveByPurpose(normalizedPurpose)
        ?: aiModelDao.getActive()
}
