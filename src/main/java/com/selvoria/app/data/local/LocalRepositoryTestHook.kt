/*
 * Turns a test request in JSON into a one-off, always-enabled Hook and fires it through the hook
 * executor on the IO dispatcher. It then returns a JSON report that echoes the input, whether the
 * run succeeded or failed.
 */
package com.selvoria.app.data.local

import com.google.gson.JsonElement
import com.google.gson.JsonObject
import com.selvoria.app.data.model.Hook
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * 测试 Hook（简化版：直接复用 HookExecutor.triggerHookDirectly）。
 */
suspend fun LocalRepository.testHook(body: JsonElement): JsonObject = withContext(Dispatchers.IO) {
    try {
        // obj is null when body is an array or a primitive, and every field then falls back to its
        // default.
        val obj = body.takeIf { it.isJsonObject }?.asJsonObject
        // 既支持 {"actions": [...]} 也支持直接传入动作数组
        val actionsArr = obj?.get("actions")?.takeIf { it.isJsonArray }?.asJsonArray
            ?: if (body.isJsonArray) body.asJsonArray else null
        // Example: body is a bare array of two actions, so obj is null, the id becomes test_ plus
        // the current millis, the conversation is test_session and actions_executed is 2.
        val actionsList: List<JsonElement> = actionsArr?.toList() ?: emptyList()
        val hook = Hook(
            // 测试页面里的 Hook 带上自己的 id，日志记在它名下。
            id = obj?.get("id")?.takeUnless { it.isJsonNull }?.asString ?: "test_${System.currentTimeMillis()}",
            name = obj?.get("name")?.takeUnless { it.isJsonNull }?.asString ?: "测试 Hook",
            event = obj?.get("event")?.takeUnless { it.isJsonNull }?.asString ?: "test",
            actions = actionsList,
            enabled = true,
            frequency = "always",
            conditionLogic = "and",
        )
        // When character_id is missing or JSON null, it is passed as null.
        hookExecutor.triggerHookDirectly(
            hook,
            obj?.get("conversation_id")?.takeUnless { it.isJsonNull }?.asString ?: "test_session",
            obj?.get("character_id")?.takeUnless { it.isJsonNull }?.asString,
        )
        JsonObject().apply {
            addProperty("success", true)
            addProperty("message", "Hook 已执行（请查看日志和聊天界面通知）")
            // This counts the actions that were submitted, not the ones that succeeded.
            addProperty("actions_executed", actionsList.size)
            add("input", body)
        }
    } catch (e: Exception) {
        // Any exception, from reading a field or from the executor, is reported as success false
        // with its message.
        JsonObject().apply {
            addProperty("success", false)
            addProperty("message", "Hook 执行失败: ${e.message}")
            add("input", body)
        }
    }
}
