/*
 * Fires the "character.before_turn.finished" hook with the turn's state, its relationship and the
 * pipeline's prompt stack, so hooks see the assembled prompt. The target falls back to
 * "local-user".
 */
package com.selvoria.app.data.local.ai

internal suspend fun triggerBeforeTurnHook(
    executor: HookExecutor,
    callbacks: LocalPipelineCallbacks,
    turn: CharacterTurnContext,
    ctx: PipelineContext
) {
    executor.triggerEvent(
        "character.before_turn.finished",
        callbacks.session.id,
        callbacks.characterIdentity?.characterId,
        HookContext(
            state = turn.state,
            relationship = turn.relationship,
            promptStack = ctx.promptStack,
            targetId = callbacks.characterIdentity?.targetId ?: "local-user",
            platform = "and"
        )
    )
}
