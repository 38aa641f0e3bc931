/*
 * Three optional callbacks, each null by default, run at iteration start, tool start and tool
 * result; only the result hook returns a map.
 */
package com.selvoria.app.data.local.ai

data class ToolLoopHooks(
    val onIterationStart: ((Int, List<Map<String, Any?>>) -> Unit)? = null,
    val onToolStart: ((Map<String, Any?>, String, Int, List<Map<String, Any?>>) -> Unit)? = null,
    val onToolResult: ((Map<String, Any?>, Map<String, Any?>, String, Int, List<Map<String, Any?>>) -> Map<String, Any?>)? = null
)
