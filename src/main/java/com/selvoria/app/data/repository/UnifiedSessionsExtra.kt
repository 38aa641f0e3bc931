/*
 * Turns an exported JSON payload into new sessions. importSessions normalizes the payload into a
 * list of items and calls importOne on each in order, recording one numbered reason per failure.
 * importOne first calls createSession, then updateSession, then appendMessage for each message.
 * The new session therefore gets its own id and timestamps, while every other exported field is
 * copied. GENERATED_FIELDS is the filter between the exported object and the update map.
 */
package com.selvoria.app.data.repository

import com.google.gson.JsonElement
import com.selvoria.app.data.model.CreateSessionRequest
import com.selvoria.app.data.model.Message

// 会话导入：经 UnifiedRepository 的会话与消息操作，本地与服务器模式相同。

/** 导出时生成、导入时不照抄的字段：由新会话自己产生。 */
private val GENERATED_FIELDS = setOf("id", "created_at", "updated_at", "message_count", "last_message", "messages", "name")

/**
 * 导入会话。[payload] 可以是会话详情页导出的一项（`{session, messages}`）、这些项的数组、
 * `{sessions: [...]}`，也可以是只有会话字段的对象（可带 `messages`）。
 * 每项新建一个会话，写入其余字段与消息；失败的项计入 failed，原因记入 errors（“#序号: 原因”）。
 */
suspend fun UnifiedRepository.importSessions(payload: JsonElement): SessionImportResult {
    // An array gives one item per element, and so does an object whose sessions field is an array.
    // Anything else, including a primitive, becomes a single item, which importOne then rejects as
    // not a session object.
    val items = when {
        payload.isJsonArray -> payload.asJsonArray.toList()
        payload.isJsonObject && payload.asJsonObject.get("sessions")?.isJsonArray == true ->
            payload.asJsonObject.getAsJsonArray("sessions").toList()
        else -> listOf(payload)
    }
    val errors = mutableListOf<String>()
    items.forEachIndexed { i, item -> importOne(item)?.let { errors += "#${i + 1}: $it" } }
    // Every failed item adds exactly one error, so imported is items minus errors. For example, 5
    // items with failures at #2 and #4 give imported 3 and failed 2.
    return SessionImportResult(imported = items.size - errors.size, failed = errors.size, errors = errors)
}

/** 导入一项：成功为 null，否则为失败原因。消息写入失败时删掉刚建的会话。 */
private suspend fun UnifiedRepository.importOne(item: JsonElement): String? {
    if (!item.isJsonObject) return "不是会话对象"
    val obj = item.asJsonObject
    // A detail-page export nests its fields under session; a plain session object is used as it
    // is.
    val s = obj.get("session")?.takeIf { it.isJsonObject }?.asJsonObject ?: obj
    fun text(key: String) = s.get(key)?.takeIf { it.isJsonPrimitive }?.asString
    // The name falls back from display_name to name to character_name. If none of the three is a
    // primitive, the item fails before anything is created.
    val name = text("display_name") ?: text("name") ?: text("character_name") ?: return "缺少会话名称"
    val messages = (obj.get("messages") ?: s.get("messages"))?.takeIf { it.isJsonArray }?.asJsonArray
    val created = createSession(
        CreateSessionRequest(name, text("session_mode") ?: "character", text("sender_name"), text("character_id")),
    )
    // From here on a session exists, so every later failure must reach the cleanup below.
    val session = (created as? Resource.Success)?.data ?: return (created as Resource.Error).message
    val fields = s.entrySet().filter { it.key !in GENERATED_FIELDS }.associate { it.key to it.value as Any? }
    // The update runs first. firstNotNullOfOrNull stops at the first message that fails to parse
    // or append, so later messages are not written.
    val failure = (updateSession(session.id, fields) as? Resource.Error)?.message
        ?: messages?.firstNotNullOfOrNull { m ->
            val message = runCatching { local.gson.fromJson(m, Message::class.java) }.getOrNull()
                ?: return@firstNotNullOfOrNull "消息格式不对"
            // 去掉原 id：同一文件导入两次也不会覆盖已有的消息。
            (appendMessage(session.id, message.copy(id = null)) as? Resource.Error)?.message
        }
    // Removes the partly filled session, so the item counts only as failed and not as a
    // half-imported session.
    if (failure != null) deleteSession(session.id)
    return failure
}
