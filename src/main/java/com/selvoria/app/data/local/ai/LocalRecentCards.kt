/*
 * Reads the session's messages from the end of the DAO's list. It returns up to limit entries,
 * each holding a message's id, its timestamp and its parsed thinking cards.
 */
package com.selvoria.app.data.local.ai

private suspend fun recentCards(callbacks: LocalPipelineCallbacks, limit: Int): List<Map<String, Any>> {
    return callbacks.messageDao.listBySession(callbacks.session.id)
        .asReversed()
        .mapNotNull {
            // A message with null or blank cards is skipped. Unparseable JSON still counts toward
            // limit, with an empty card list.
            val cards = it.thinkingCards
                ?.takeIf(String::isNotBlank)
                ?.let { raw -> runCatching { callbacks.gson.fromJson(raw, List::class.java) as List<Map<String, Any>> }.getOrElse { emptyList() } }
                ?: return@mapNotNull null
            mapOf("message_id" to it.id, "timestamp" to it.timestamp, "cards" to cards)
        }
        .take(limit)
}
