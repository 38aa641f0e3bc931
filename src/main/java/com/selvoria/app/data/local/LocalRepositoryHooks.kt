/*
 * Stores hooks in the local table, keeping actions and conditions as JSON-array text that is
 * turned back into element lists on every read. saveHook both creates and updates, and an update
 * keeps the old row's id, owner columns and createdAt. toggleHook flips enabled in place, and
 * deleteHook also clears that hook's logs.
 */
package com.selvoria.app.data.local

import com.google.gson.JsonArray
import com.google.gson.JsonElement
import com.selvoria.app.data.local.db.LocalHookEntity
import com.selvoria.app.data.model.Hook
import java.util.UUID

// Hook（本地模式存在 local_hooks）：动作与条件是 JSON 数组文本，HookExecutor 触发时读取。

private fun jsonArrayText(items: List<JsonElement>): String = JsonArray().apply { items.forEach(::add) }.toString()

/**
 * Null text, blank text and anything that is not a JSON array give an empty list, so a bad column
 * never stops hooks from loading. jsonOf turns non-JSON into a string primitive, which falls into
 * that last case.
 */
private fun jsonList(text: String?): List<JsonElement> = jsonOf(text)?.takeIf { it.isJsonArray }?.asJsonArray?.toList() ?: emptyList()

/**
 * Fields are passed by position in Hook's parameter order, and the stored triggerMode is what
 * saveHook takes from hook.frequency.
 */
private fun LocalHookEntity.toHook() = Hook(
    id, name, event, scope, jsonList(actionsJson), enabled, triggerMode, conditionLogic,
    description, priority, jsonList(conditionsJson), timeoutMs, maxRetries,
)

suspend fun LocalRepository.listHooks(): List<Hook> = db.hookDao().listAll().map { it.toHook() }

/** 新建（[id] 为 null）或保存修改。 */
suspend fun LocalRepository.saveHook(id: String?, hook: Hook): Hook {
    val now = nowIso()
    // A null id means create. A non-null id with no matching row throws NoSuchElementException
    // instead of creating a hook under that id.
    val old = id?.let { db.hookDao().getById(it) ?: throw NoSuchElementException(it) }
    // An empty conditions list is stored as NULL. characterId, conversationId and userId are only
    // carried over from an existing row, so a new hook gets them as null.
    val e = LocalHookEntity(
        id = old?.id ?: UUID.randomUUID().toString(), name = hook.name, event = hook.event, description = hook.description,
        enabled = hook.enabled, scope = hook.scope, priority = hook.priority, actionsJson = jsonArrayText(hook.actions),
        conditionsJson = hook.conditions.takeIf { it.isNotEmpty() }?.let(::jsonArrayText), timeoutMs = hook.timeoutMs,
        maxRetries = hook.maxRetries, triggerMode = hook.frequency, conditionLogic = hook.conditionLogic,
        characterId = old?.characterId, conversationId = old?.conversationId, userId = old?.userId,
        createdAt = old?.createdAt ?: now, updatedAt = now,
    )
    db.hookDao().upsert(e)
    return e.toHook()
}

/** Hook 与它的执行日志一起删除。 */
suspend fun LocalRepository.deleteHook(id: String) {
    db.hookDao().deleteById(id)
    // Logs are removed by hook id after the hook row itself.
    db.hookLogDao().deleteByHook(id)
}

suspend fun LocalRepository.toggleHook(id: String): Hook {
    val old = db.hookDao().getById(id) ?: throw NoSuchElementException(id)
    db.hookDao().setEnabled(id, !old.enabled)
    // The returned hook is built from the old row with the flag flipped rather than reread. This
    // path changes only enabled, so the row's updatedAt stays as it was.
    return old.copy(enabled = !old.enabled).toHook()
}
