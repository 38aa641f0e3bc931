/*
 * Stores API keys as rows through apiKeyDao, each with a random UUID id and both timestamps taken
 * from nowIso. Listing, create and update return the key masked to its first and last four
 * characters, and only getApiKey returns the whole value.
 */
package com.selvoria.app.data.local

import com.selvoria.app.data.local.db.LocalApiKeyEntity
import com.selvoria.app.data.model.ApiKey
import java.util.UUID

// API Key（本地模式存在 local_api_keys）。列表里的 key 只留首尾几位，完整值经 getApiKey 取。

private fun LocalApiKeyEntity.toApiKey(full: Boolean) =
    ApiKey(id, name, if (full || key.length <= 8) key else key.take(4) + "…" + key.takeLast(4), createdAt)

/**
 * Masking example: a 10-character key "abcdefghij" becomes "abcd…ghij", while keys of 8 characters
 * or fewer are returned unmasked.
 */
suspend fun LocalRepository.listApiKeys(): List<ApiKey> = db.apiKeyDao().listAll().map { it.toApiKey(full = false) }

suspend fun LocalRepository.getApiKey(id: String): ApiKey =
    db.apiKeyDao().getById(id)?.toApiKey(full = true) ?: throw NoSuchElementException(id)

suspend fun LocalRepository.createApiKey(name: String, key: String): ApiKey {
    val now = nowIso()
    val e = LocalApiKeyEntity(UUID.randomUUID().toString(), name, key, now, now)
    db.apiKeyDao().upsert(e)
    return e.toApiKey(full = false)
}

/** [key] 为空时保留原值。 */
suspend fun LocalRepository.updateApiKey(id: String, name: String, key: String): ApiKey {
    val old = db.apiKeyDao().getById(id) ?: throw NoSuchElementException(id)
    // Only an empty string keeps the old key; a key of spaces is stored as given.
    val e = old.copy(name = name, key = key.ifEmpty { old.key }, updatedAt = nowIso())
    db.apiKeyDao().upsert(e)
    return e.toApiKey(full = false)
}

suspend fun LocalRepository.deleteApiKey(id: String) = db.apiKeyDao().deleteById(id)
