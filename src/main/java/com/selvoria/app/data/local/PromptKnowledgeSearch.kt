/*
 * Holds one search query together with its session and optional character, and runs it through the
 * repository's knowledge manager to get prompt text.
 */
package com.selvoria.app.data.local

import com.selvoria.app.data.local.db.LocalCharacterEntity

internal class PromptKnowledgeSearch(
    private val repository: LocalRepository,
    private val query: String,
    private val sessionId: String,
    private val character: LocalCharacterEntity?
) {
    /** Search the knowledge base for the given parameters. */
    internal suspend fun search(): String {
        // When no character is set, a null id is passed.
        return repository.knowledgeManager.searchPrompt(query, sessionId, character?.id)
    }
}
