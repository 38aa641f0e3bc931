/*
 * Searches the knowledge manager for the query, scoped to this session's and character's ids, and
 * returns its prompt text.
 */
package com.selvoria.app.data.local

import com.selvoria.app.data.local.db.LocalCharacterEntity
import com.selvoria.app.data.local.db.LocalSessionEntity

private suspend fun LocalRepository.searchKnowledgePrompt(
    query: String,
    session: LocalSessionEntity,
    character: LocalCharacterEntity
): String {
    return knowledgeManager.searchPrompt(
        query, session.id, character.id
    )
}
