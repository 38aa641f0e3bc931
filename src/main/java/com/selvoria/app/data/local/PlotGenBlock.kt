package com.selvoria.app.data.local

import com.selvoria.app.data.local.db.LocalAiModelEntity

/**
 * Returns the active AI model entity to use for plot generation.
 */
private class PlotGenBlock(
    private val repository: LocalRepository,
): suspend () -> LocalAiModelEntity? {
    override suspend fun invoke(): LocalAiModelEntity? {
        // The result is nullable, so callers must handle having no active model.
        return repository.aiModelDao.getActive()
    }
}
