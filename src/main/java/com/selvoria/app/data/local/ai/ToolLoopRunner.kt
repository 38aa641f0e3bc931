/*
 * Calls the model, runs any tool calls it returns in order, appends their results and loops; the
 * local result function builds the outcome from the running counters. Stop checks happen before
 * every model call, after each reply and before each tool. Token counts add up across all calls,
 * reasoning text is joined with no separator, and the model identity comes from the last response.
 */
package com.selvoria.app.data.local.ai

import com.google.gson.Gson

/**
 * 工具循环：调用模型；回复带 tool_calls 就依次执行工具，把结果作为 tool 消息加回对话，再调模型，
 * 直到回复不再要工具、达到 maxIterations、工具连续失败 maxConsecutiveErrors 次、工具抛出 [ToolLoopExit]
 * 或 shouldStop。模型调用失败包成 [ToolLoopModelError] 抛出。阻塞执行，调用方放在 IO 线程。
 *
 * modelCall 返回的键：content、reasoning、tool_calls（[{id, name, arguments}]）、usage（prompt_tokens、
 * completion_tokens）、model_id、model_name、model_actual。
 */
fun runToolLoop(session: ToolLoopSession): ToolLoopResult {
    val gson = Gson()
    val messages = session.initialMessages.toMutableList()
    val history = session.toolCallHistory.orEmpty().toMutableList()
    val reasoning = StringBuilder()
    var prompt = 0
    var completion = 0
    var last: Map<String, Any> = emptyMap()
    var iteration = 0
    var errors = 0
    // Snapshots the current state, so iterations counts every model call started, including the
    // one that just returned.
    fun result(content: String, stopped: Boolean = false) = ToolLoopResult(
        finalContent = content,
        finalReasoning = reasoning.toString(),
        toolMessages = history,
        stopped = stopped,
        iterations = iteration,
        consecutiveErrors = errors,
        usage = mapOf("prompt_tokens" to prompt, "completion_tokens" to completion, "total_tokens" to prompt + completion),
        modelId = last["model_id"]?.toString().orEmpty(),
        modelName = last["model_name"]?.toString().orEmpty(),
        modelActualName = last["model_actual"]?.toString().orEmpty(),
    )
    while (iteration < session.maxIterations) {
        if (session.shouldStop()) return result("", stopped = true)
        iteration++
        session.hooks?.onIterationStart?.invoke(iteration, messages)
        val response = try {
            session.modelCall(messages, true)
        } catch (e: Exception) {
            // Only model-call failures escape, tagged with the iteration that failed.
            throw ToolLoopModelError(e, iteration)
        }
        last = response
        (response["usage"] as? Map<*, *>)?.let {
            prompt += (it["prompt_tokens"] as? Number)?.toInt() ?: 0
            completion += (it["completion_tokens"] as? Number)?.toInt() ?: 0
        }
        (response["reasoning"] as? String)?.let(reasoning::append)
        val content = response["content"] as? String ?: ""
        @Suppress("UNCHECKED_CAST")
        val calls = response["tool_calls"] as? List<Map<String, Any?>> ?: emptyList()
        if (calls.isEmpty() || session.shouldStop()) return result(content, stopped = session.shouldStop())
        // The assistant turn must come before its tool messages so that each tool_call_id refers
        // to a call already in the conversation; missing arguments serialize as {}.
        messages += mapOf(
            "role" to "assistant",
            "content" to content,
            "tool_calls" to calls.map { c ->
                mapOf("id" to c["id"].toString(), "type" to "function", "function" to mapOf("name" to c["name"].toString(), "arguments" to gson.toJson(c["arguments"] ?: emptyMap<String, Any>())))
            },
        )
        for (call in calls) {
            if (session.shouldStop()) return result(content, stopped = true)
            val name = call["name"].toString()
            session.hooks?.onToolStart?.invoke(call, name, iteration, history)
            var toolResult: Map<String, Any?> = try {
                session.toolExecutor(call, name, iteration, history)
            } catch (exit: ToolLoopExit) {
                // ToolLoopExit ends the loop with its own content, not marked stopped, and adds no
                // tool message for that call.
                return result(exit.finalContent)
            } catch (e: Exception) {
                // Any other exception becomes a failed result, and the loop goes on.
                mapOf("success" to false, "error" to (e.message ?: e.javaClass.simpleName))
            }
            toolResult = session.hooks?.onToolResult?.invoke(call, toolResult, name, iteration, history) ?: toolResult
            // Only an explicit false counts, and a missing success key resets the streak; with a
            // limit of 3, fail, fail, ok, fail leaves errors at 1.
            errors = if (toolResult["success"] == false) errors + 1 else 0
            history += mapOf("id" to call["id"], "name" to name, "arguments" to call["arguments"], "result" to toolResult, "iteration" to iteration)
            messages += mapOf("role" to "tool", "tool_call_id" to call["id"].toString(), "content" to gson.toJson(toolResult))
            // The limit is checked after each tool, so reaching it mid-batch skips the remaining
            // calls.
            if (errors >= session.maxConsecutiveErrors) return result(content.ifBlank { "工具连续失败 $errors 次，已停止。" })
        }
    }
    // Reached only when every allowed iteration asked for tools; a maxIterations of 0 or less
    // returns this at once with iterations 0.
    return result("已达到工具调用轮数上限（${session.maxIterations}）。")
}
