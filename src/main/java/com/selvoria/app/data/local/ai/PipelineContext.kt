/*
 * One mutable object shared by a turn's pipeline steps. stopRequested can be replaced with a live
 * check, and by default never stops.
 */
package com.selvoria.app.data.local.ai

/**
 * 一轮流水线的上下文：请求、提示词栈、元数据（prompt_stack_debug、composed_system_prompt 由流水线写入）
 * 与最终回复。[stopRequested] 每次调用都重新求值，停止随时生效。
 */
class PipelineContext(val request: ChatRequest) {
    var stopRequested: () -> Boolean = { false }
    val metadata: MutableMap<String, Any> = mutableMapOf()
    val promptStack = PromptStack()
    var finalContent: String? = null

    fun shouldStop(): Boolean = stopRequested()
}
