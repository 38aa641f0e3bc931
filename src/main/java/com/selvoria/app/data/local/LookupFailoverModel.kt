/*
 * Returns the model field of the stored row with this id, or null when no such row exists.
 */
package com.selvoria.app.data.local

private suspend fun LocalRepository.lookupFailoverModel(modelId: String): String? {
    return aiModelDao.getById(modelId)?.model
}
