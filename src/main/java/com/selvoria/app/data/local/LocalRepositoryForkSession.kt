/*
 * Creates a copy of a session row with a fresh id, cleared pinned, favorite and archived flags and
 * new timestamps, then copies its message rows under the new session.
 */
package com.selvoria.app.data.local

import com.selvoria.app.data.model.Session
import java.util.UUID

/**
 * 分支会话：复制会话的设置与消息到一个新会话（名字加“（分支）”）。给了 [upToMessageId] 时只复制到
 * 该消息为止（含）；找不到这条消息时复制全部。压缩存档不随分支复制。
 */
suspend fun LocalRepository.forkSession(sessionId: String, upToMessageId: String? = null): Session {
    val source = sessionDao.getById(sessionId) ?: throw NoSuchElementException("会话不存在：$sessionId")
    val all = messageDao.listBySession(sessionId)
    // indexOfFirst gives -1 for no match, including a null upToMessageId, and the result falls
    // back to all.size. A match at index 3 gives end 4, keeping messages 0 to 3 in listBySession
    // order.
    val end = all.indexOfFirst { it.id == upToMessageId }.takeIf { it >= 0 }?.plus(1) ?: all.size
    val copied = all.take(end)
    val now = nowIso()
    val fork = source.copy(
        id = UUID.randomUUID().toString(), name = "${source.name}（分支）", pinned = false, favorite = false, archived = false,
        archiveSessionId = null, createdAt = now, updatedAt = now,
        lastMessage = copied.lastOrNull()?.content?.take(200), messageCount = copied.size,
    )
    sessionDao.upsert(fork)
    // Each copied message gets a new id, so the upsert adds rows rather than overwriting the
    // source session's messages.
    messageDao.upsertAll(copied.map { it.copy(id = UUID.randomUUID().toString(), sessionId = fork.id) })
    return toSession(fork)
}
