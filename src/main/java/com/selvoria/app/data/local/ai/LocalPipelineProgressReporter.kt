/*
 * Builds a ThinkingCard one step at a time and pushes every new version to the chat page. Each
 * update replaces card with a copy instead of changing it.
 */
package com.selvoria.app.data.local.ai

import com.selvoria.app.data.model.ThinkingCard
import com.selvoria.app.data.model.ThinkingStep
import com.selvoria.app.data.remote.RealtimeEvent

/**
 * Agent 会话的进度卡片：准备、每次工具调用与结束各成一步，随时以 ThinkingCardUpdate 发给聊天页；
 * 开始与结束时经 thinkingCardPersister 存到用户消息上。
 */
class LocalPipelineProgressReporter(private val callbacks: LocalPipelineCallbacks) {
    @Volatile
    var card = ThinkingCard(id = "progress-${callbacks.parentMessageId}", isAgent = true, title = "Agent 执行过程", status = "running")
        private set

    suspend fun onPreparingStart(ctx: PipelineContext) {
        step(ThinkingStep("prepare", "准备上下文与工具", "done", ctx.request.content.take(200)))
        // Stores the card once before any tool runs.
        callbacks.thinkingCardPersister?.invoke(card)
    }

    fun onToolStart(name: String, arguments: Map<String, Any?>) = callbacks.gson.toJson(arguments).let { args ->
        step(ThinkingStep("tool", "调用工具 $name", "running", args, argumentsJson = args))
    }

    fun onToolResult(name: String, result: Map<String, Any?>) {
        // Only an explicit success of false counts as an error; a result without the key shows as
        // done.
        val ok = result["success"] != false
        val steps = card.steps.toMutableList()
        // The finished step replaces the latest running tool step and keeps its arguments. If no
        // tool step is running, it is appended instead.
        val i = steps.indexOfLast { it.step == "tool" && it.status == "running" }
        val json = callbacks.gson.toJson(result)
        val done = ThinkingStep("tool", "调用工具 $name", if (ok) "done" else "error", json, argumentsJson = steps.getOrNull(i)?.argumentsJson, fullResultJson = json)
        if (i >= 0) steps[i] = done else steps += done
        update(card.copy(steps = steps))
    }

    suspend fun onFinish(error: String?) {
        update(card.copy(status = if (error == null) "done" else "error", steps = card.steps + ThinkingStep("done", if (error == null) "完成" else "失败", if (error == null) "done" else "error", error)))
        callbacks.thinkingCardPersister?.invoke(card)
    }

    private fun step(s: ThinkingStep) = update(card.copy(steps = card.steps + s))

    private fun update(next: ThinkingCard) {
        card = next
        // trySend never suspends, so an update is lost if the channel cannot take it at that
        // moment.
        callbacks.eventChannel.trySend(RealtimeEvent.ThinkingCardUpdate(next))
    }
}
