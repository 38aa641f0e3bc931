/*
 * Fires the "model.after_call" hook. When turn is null, state and relationship are passed as null,
 * and the target defaults to "local-user".
 */
package com.selvoria.app.data.local.ai

internal suspend fun triggerModelAfterCallHook(executor: HookExecutor, callbacks: LocalPipelineCallbacks, turn: CharacterTurnContext?) {
    executor.triggerEvent(
        "model.after_call",
        callbacks.session.id,
        callbacks.characterIdentity?.characterId,
        HookContext(
            state = turn?.state,
            relationship = turn?.relationship,
            targetId = callbacks.characterIdentity?.targetId ?: "local-user",
            platform = "and"
        )
    )
}
