package com.selvoria.app.data.local.ai

/**
 * Bundles all parameters for a single tool-loop execution.
 */
data class ToolLoopSession(
    val initialMessages: List<Map<String, Any>>,
    /**
     * Calls the model with the given messages and returns its response map.
     */
    val modelCall: (messages: List<Map<String, Any>>, useTools: Boolean) -> Map<String, Any>,
    /**
     * Executes one tool call and returns the result map.
     */
    val toolExecutor: (toolCall: Map<String, Any?>, toolName: String, iteration: Int, toolResults: List<Map<String, Any?>>) -> Map<String, Any>,
    val toolCallHistory: List<Map<String, Any?>>? = null,
    val maxIterations: Int = 50,
    val maxConsecutiveErrors: Int = 3,
    val hooks: ToolLoopHooks? = null,
    val shouldStop: () -> Boolean = { false },
)
