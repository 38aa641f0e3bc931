package com.selvoria.app.data.local.ai

/** 流式 tool_calls[index] 的一个片段；非流式回复的整段参数放在 [initialArgumentsJson]。 */
data class LocalToolCallDelta(
    val index: Int,
    val idChunk: String = "",
    val nameChunk: String = "",
    val argumentsChunk: String = "",
    val initialArgumentsJson: String = "",
)
