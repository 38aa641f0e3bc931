package com.selvoria.app.data.local.ai

/** Hook 触发时的上下文；before_turn 带上提示词栈，inject_prompt 动作往里加块。 */
data class HookContext(
    val state: CharacterState?,
    val relationship: RelationshipState?,
    val promptStack: PromptStack? = null,
    val targetId: String,
    val platform: String,
)
