/*
 * Loads the character state and relationship for one turn from the database, and carries a
 * pluggable world-book matcher. The state lookup tries the session scope first, then "global". A
 * missing row or unreadable JSON falls back to defaults, so loadTurn always returns a context.
 */
package com.selvoria.app.data.local.ai

import com.selvoria.app.data.local.db.SelvoriaDatabase

/**
 * 角色运行时：读出一轮的状态与关系（先找本会话范围，再找 "global"），并提供世界书召回。
 */
class CharacterRuntime(private val db: SelvoriaDatabase, val worldBookStore: WorldBookStore) {
    interface WorldBookStore {
        suspend fun match(
            characterId: String,
            userMessage: String,
            state: CharacterState?,
            relationship: RelationshipState?,
            scopeId: String,
            recentMessages: List<String>,
        ): List<WorldBookMatch>
    }

    data class WorldBookMatch(val content: String, val comment: String, val priority: Int)

    suspend fun loadTurn(identity: CharacterIdentity): CharacterTurnContext {
        val states = db.characterStateDao()
        /**
         * The "global" row is read only when no row exists for the session, not when the session
         * row exists but fails to parse.
         */
        val stateRow = states.get(identity.characterId, identity.sessionId) ?: states.get(identity.characterId, "global")
        val state = stateRow?.let { runCatching { CharacterState.fromJson(it.dataJson, identity.characterId) }.getOrNull() }
            ?: CharacterState(identity.characterId)
        /**
         * The relationship is keyed by character and target, with no session scope, so every
         * session shares it.
         */
        val relationship = db.relationshipDao().get(identity.characterId, identity.targetId)
            ?.let { runCatching { RelationshipState.fromJson(it.dataJson) }.getOrNull() }
            ?: RelationshipState(identity.targetId)
        return CharacterTurnContext(state, relationship)
    }
}
