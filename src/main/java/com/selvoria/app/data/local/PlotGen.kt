/*
 * Calling it returns whatever repository.aiModelDao.getActive() yields, a LocalAiModelEntity or
 * null.
 */
package com.selvoria.app.data.local

import com.selvoria.app.data.local.db.LocalAiModelEntity

private class PlotGen(
    private val repository: LocalRepository,
) {
    suspend operator fun invoke(): LocalAiModelEntity? = repository.aiModelDao.getActive()
}
