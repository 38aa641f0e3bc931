/*
 * Writes one thinking card update onto a stored parent message through the repository.
 */
package com.selvoria.app.data.local

import com.selvoria.app.data.model.ThinkingCard

internal class ThinkingCardPersister(
    private val repository: LocalRepository,
    private val parentMessageId: String,
    private val card: ThinkingCard
) {
    /** Persist the card update to the repository. */
    internal suspend fun persist() {
        // The single card is passed as a one-item list.
        repository.updateMessageThinkingCards(parentMessageId, listOf(card))
    }
}
