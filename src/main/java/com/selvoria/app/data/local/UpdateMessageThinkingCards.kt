/*
 * Stores a message's thinking cards as JSON on the IO dispatcher, converting each card to its
 * persisted form first.
 */
package com.selvoria.app.data.local

import com.selvoria.app.data.local.ai.toPersistedProgressCard
import com.selvoria.app.data.model.ThinkingCard
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

suspend fun LocalRepository.updateMessageThinkingCards(
    messageId: String,
    cards: List<ThinkingCard>?,
) = withContext(Dispatchers.IO) {
    // A null or empty list, or a serialization failure, all give json = null, and that null is
    // written.
    val json = cards
        ?.takeIf { it.isNotEmpty() }
        ?.let { list ->
            runCatching { gson.toJson(list.map { it.toPersistedProgressCard() }) }.getOrNull()
        }
    messageDao.updateThinkingCards(messageId, json)
}
