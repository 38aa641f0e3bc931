/*
 * Fires the "character.after_turn.finished" hook for the session's character with the turn's state
 * and relationship, and uses "local-user" as the target when there is no identity.
 */
package com.selvoria.app.data.local.ai

internal suspend fun triggerAfterTurnHook(executor: HookExecutor, callbacks: LocalPipelineCallbacks, turn: CharacterTurnContext) {
    executor.triggerEvent(
        "character.after_turn.finished",
        callbacks.session.id,
        callbacks.characterIdentity?.characterId,
        HookContext(
            state = turn.state,
            relationship = turn.relationship,
            targetId = callbacks.characterIdentity?.targetId ?: "local-user",
            platform = "and"
        )
    )
}
