/*
 * Returns the repository's active AI model entity from its DAO, or null.
 */
package com.selvoria.app.data.local

import com.selvoria.app.data.local.db.LocalAiModelEntity

private suspend fun LocalRepository.activeAiModel(): LocalAiModelEntity? {
    return aiModelDao.getActive()
}
