/*
 * Holds a tool loop's outcome, from final text and tool messages to usage, model identity and
 * failover events; every field defaults to empty, false or zero.
 */
package com.selvoria.app.data.local.ai

data class ToolLoopResult(
    val finalContent: String = "",
    val finalReasoning: String = "",
    val toolMessages: List<Map<String, Any?>> = emptyList(),
    val stopped: Boolean = false,
    val iterations: Int = 0,
    val consecutiveErrors: Int = 0,
    val usage: Map<String, Any?> = emptyMap(),
    val modelId: String = "",
    val modelName: String = "",
    val modelActualName: String = "",
    val failoverEvents: List<Map<String, Any?>> = emptyList()
)
