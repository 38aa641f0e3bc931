/*
 * Stores local-mode sessions and messages through sessionDao and messageDao and maps the rows to
 * the shared Session and Message models. Every session edit goes through updateSession. It
 * round-trips the current Session through Gson so that a change map keyed by the JSON field names
 * can be applied generically. Rename, pin, favorite, archive and restore are thin wrappers over
 * it. Every message write or delete is followed by touchSession, which recounts the session's
 * messages and refreshes its preview and timestamp.
 */
package com.selvoria.app.data.local

import com.google.gson.JsonElement
import com.selvoria.app.data.local.db.LocalSessionEntity
import com.selvoria.app.data.model.CreateSessionRequest
import com.selvoria.app.data.model.Message
import com.selvoria.app.data.model.Session
import java.util.UUID

// 本地模式的会话与消息读写。找不到的行抛出异常，经 UnifiedRepository 变为 Resource.Error。

/** 置顶在前，其余按更新时间倒序。 */
suspend fun LocalRepository.listSessions(): List<Session> = sessionDao.listAll().map { toSession(it) }

suspend fun LocalRepository.getSession(id: String): Session =
    sessionDao.getById(id)?.let { toSession(it) } ?: throw NoSuchElementException("会话不存在：$id")

/**
 * 新建会话：[CreateSessionRequest.type] 是会话模式（character/group/agent），
 * 绑定的角色的名字、头像、场景、开场白与系统提示词抄进会话。
 */
suspend fun LocalRepository.createSession(req: CreateSessionRequest): Session {
    // A missing or unknown characterId leaves the copied character fields null instead of failing.
    val character = req.characterId?.let { characterDao.getById(it) }
    val now = nowIso()
    val entity = LocalSessionEntity(
        id = UUID.randomUUID().toString(), name = req.name, characterId = req.characterId,
        systemPrompt = character?.systemPrompt, firstMessage = character?.firstMessage,
        scenario = character?.scenario, senderName = req.creator, characterName = character?.name,
        characterAvatar = character?.avatar, portrait = character?.portrait,
        createdAt = now, updatedAt = now, sessionMode = req.type,
    )
    sessionDao.upsert(entity)
    return toSession(entity)
}

/**
 * 按 [Session] 的 JSON 字段名（snake_case）改动会话；值为 null 的键清空该字段。
 * 与服务器的 PATCH api/sessions/{id} 相同。
 */
suspend fun LocalRepository.updateSession(id: String, changes: Map<String, Any?>): Session {
    // getSession throws for an unknown id before any change is applied.
    val tree = gson.toJsonTree(getSession(id)).asJsonObject
    // add replaces an existing key. toJsonTree(null) yields a JSON null, which is how a null value
    // clears a field, e.g. mapOf("display_name" to null).
    changes.forEach { (k, v) -> tree.add(k, gson.toJsonTree(v)) }
    tree.addProperty("updated_at", nowIso())
    // copy(id = id) keeps the row's id even if the change map carried an "id" key.
    val session = gson.fromJson(tree, Session::class.java).copy(id = id)
    sessionDao.upsert(toSessionEntity(session))
    // The row is read back, so the caller gets the session as stored rather than the in-memory
    // copy.
    return getSession(id)
}

suspend fun LocalRepository.renameSession(id: String, name: String): Session =
    updateSession(id, mapOf("display_name" to name))

suspend fun LocalRepository.pinSession(id: String, pinned: Boolean): Session =
    updateSession(id, mapOf("pinned" to pinned))

suspend fun LocalRepository.favoriteSession(id: String, favorite: Boolean): Session =
    updateSession(id, mapOf("favorite" to favorite))

suspend fun LocalRepository.archiveSession(id: String): JsonElement =
    gson.toJsonTree(updateSession(id, mapOf("archived" to true)))

suspend fun LocalRepository.restoreSession(id: String): JsonElement =
    gson.toJsonTree(updateSession(id, mapOf("archived" to false)))

/** 连同消息一起删除（外键级联）。 */
suspend fun LocalRepository.deleteSession(id: String) = sessionDao.deleteById(id)

/** 按时间先后。 */
suspend fun LocalRepository.listMessages(sessionId: String): List<Message> =
    messageDao.listBySession(sessionId).map { toMessage(it) }

/** 追加（或按 id 覆盖）一条消息，并更新会话的摘要与消息数。 */
suspend fun LocalRepository.appendMessage(sessionId: String, message: Message): Message {
    // A message without an id gets a fresh UUID and is inserted. A message whose id already exists
    // overwrites that row.
    val entity = toMessageEntity(sessionId, message, message.id ?: UUID.randomUUID().toString())
    messageDao.upsert(entity)
    touchSession(sessionId)
    return toMessage(entity)
}

suspend fun LocalRepository.deleteMessage(sessionId: String, messageId: String) {
    messageDao.deleteById(messageId)
    touchSession(sessionId)
}

/** 摘要取最后一条消息的前 200 字。 */
private suspend fun LocalRepository.touchSession(sessionId: String) {
    // Reads every stored message so the count and preview match the table. After the last message
    // is deleted, the preview becomes the new last message, or null when none remain.
    val all = messageDao.listBySession(sessionId)
    sessionDao.touch(sessionId, all.lastOrNull()?.content?.take(200), all.size, nowIso())
}
