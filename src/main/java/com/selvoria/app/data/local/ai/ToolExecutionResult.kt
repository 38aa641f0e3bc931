/*
 * Pairs a tool loop result with prepared message maps, empty by default.
 */
package com.selvoria.app.data.local.ai

data class ToolExecutionResult(
    val loopResult: ToolLoopResult,
    val preparedMessages: List<Map<String, Any?>> = emptyList()
)
