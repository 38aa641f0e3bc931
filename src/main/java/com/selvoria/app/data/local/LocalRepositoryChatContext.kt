/*
 * Manages how much context a chat session carries: token estimates against the chat model's
 * context length, clearing, and compression. compressContext asks the model for a summary first,
 * then moves all but the last four messages into an archive session by rewriting their sessionId,
 * and adds a summary system message timed just before the first kept message.
 * restoreArchivedContext moves the messages back, deletes the summaries, and unlinks and deletes
 * the archive. Both then recount messages and refresh previews with touch.
 */
package com.selvoria.app.data.local

import com.google.gson.JsonElement
import com.selvoria.app.data.local.db.LocalAiModelEntity
import com.selvoria.app.data.local.db.LocalMessageEntity
import com.selvoria.app.data.local.db.LocalSessionEntity
import java.time.Instant
import java.util.UUID

// 聊天页的上下文：用量估算、清空、压缩（旧消息移入存档会话，留一条摘要）与从存档恢复。

/** 压缩时留在会话里的最近消息条数。 */
private const val KEEP_RECENT = 4

/** 上下文长度未配置时的默认值。 */
private const val DEFAULT_CONTEXT_LENGTH = 128_000

/** 压缩摘要消息的来源标记；它作为 system 消息进入发给模型的历史。 */
const val CONTEXT_SUMMARY_SOURCE = "context_summary"

/** 粗略的 Token 估算：汉字一字一个，其余每 4 个字符一个。 */
fun estimateTokenCount(text: String): Int {
    // Example: "你好abc" has 2 Han characters plus (3+3)/4 = 1, giving 3.
    val han = text.count { Character.UnicodeScript.of(it.code) == Character.UnicodeScript.HAN }
    // The non-Han part rounds up, so 5 Latin characters give (5+3)/4 = 2.
    return han + (text.length - han + 3) / 4
}

/** 对话用的模型：启用的当前 chat 模型，否则 chat 队列的第一个。 */
internal suspend fun LocalRepository.chatModel(): LocalAiModelEntity? =
    findActiveModel("chat")?.takeIf { it.enabled } ?: queueFor("chat").firstOrNull()

/** 当前对话模型的上下文长度（未配置时 128000）。 */
suspend fun LocalRepository.activeContextLength(): Int = chatModel()?.maxContextLength ?: DEFAULT_CONTEXT_LENGTH

/** 会话当前上下文（留在会话里的消息，含摘要）的估算 Token 数。 */
suspend fun LocalRepository.sessionContextTokenUsage(sessionId: String): Long =
    messageDao.listBySession(sessionId).sumOf { estimateTokenCount(it.content).toLong() }

/** 删除会话的全部消息。 */
suspend fun LocalRepository.clearMessages(sessionId: String) {
    messageDao.deleteBySession(sessionId)
    // Resets the preview to null and the count to 0.
    sessionDao.touch(sessionId, null, 0, nowIso())
}

/**
 * 压缩上下文：除最近 [KEEP_RECENT] 条外的消息由对话模型写成摘要，原消息移入存档会话
 * （[LocalSessionEntity.archiveSessionId]，首次压缩时新建），摘要作为一条 system 消息放在留下的消息之前。
 * 返回 {compressed: 移走的条数, archive_session_id}。
 */
suspend fun LocalRepository.compressContext(sessionId: String): JsonElement {
    val session = sessionDao.getById(sessionId) ?: throw NoSuchElementException("会话不存在：$sessionId")
    val all = messageDao.listBySession(sessionId)
    // For example, 10 messages leave 4 kept and 6 to archive; with 4 or fewer, nothing is
    // compressed.
    val old = all.dropLast(KEEP_RECENT)
    // Returns 0 together with any existing archive id and calls no model.
    if (old.isEmpty()) return gson.toJsonTree(mapOf("compressed" to 0, "archive_session_id" to session.archiveSessionId))
    val model = chatModel() ?: throw IllegalStateException("未配置聊天模型")
    val transcript = old.joinToString("\n") { "${it.role}: ${it.content}" }
    // Uses a single model without failover. Summarising before any move means a failure leaves
    // every message in place.
    val result = aiClient.chatOnce(
        model,
        listOf(
            mapOf("role" to "system", "content" to "把下面的对话压缩成简洁的摘要，保留人物、事件、约定与未完成的事。"),
            mapOf("role" to "user", "content" to transcript),
        ),
        null,
        "context_compress",
    )
    result.error?.let { throw IllegalStateException(it) }
    // Missing usage keys are recorded as 0 tokens.
    appendTokenUsageRecord(sessionId, model.id, model.name, result.usage["prompt_tokens"] ?: 0, result.usage["completion_tokens"] ?: 0)

    val now = nowIso()
    // The archive session is created and linked to this session only on the first compression;
    // later ones reuse it.
    val archiveId = session.archiveSessionId ?: UUID.randomUUID().toString().also {
        sessionDao.upsert(LocalSessionEntity(it, "${session.name}（压缩存档）", archived = true, sessionMode = session.sessionMode, createdAt = now, updatedAt = now))
        sessionDao.update(session.copy(archiveSessionId = it, updatedAt = now))
    }
    // 同 id 改 session_id 即移动；旧摘要也进存档，新摘要涵盖它。
    messageDao.upsertAll(old.map { it.copy(sessionId = archiveId) })
    // The timestamp is one millisecond before the first kept message's, so the summary's time is
    // earlier than every kept message. An unparsable or missing time uses now instead.
    val firstKept = all.getOrNull(old.size)?.timestamp?.let { runCatching { Instant.parse(it) }.getOrNull() } ?: Instant.now()
    val ts = firstKept.minusMillis(1).toString()
    messageDao.upsert(
        LocalMessageEntity(UUID.randomUUID().toString(), sessionId, "system", "【上下文摘要】\n${result.content}", timestamp = ts, createdAt = now, source = CONTEXT_SUMMARY_SOURCE),
    )
    val kept = messageDao.listBySession(sessionId)
    sessionDao.touch(sessionId, kept.lastOrNull()?.content?.take(200), kept.size, now)
    // old.last() cannot fail here, because old was checked to be non-empty above.
    sessionDao.touch(archiveId, old.last().content.take(200), messageDao.listBySession(archiveId).size, now)
    return gson.toJsonTree(mapOf("compressed" to old.size, "archive_session_id" to archiveId))
}

/**
 * 从存档恢复：存档里的消息移回会话，摘要删去，存档会话删除，压缩计数归零（archive_session_id 置空）。
 * 返回移回的条数。
 */
suspend fun LocalRepository.restoreArchivedContext(sessionId: String): Int {
    val session = sessionDao.getById(sessionId) ?: throw NoSuchElementException("会话不存在：$sessionId")
    // Without an archive, nothing changes and 0 is returned.
    val archiveId = session.archiveSessionId ?: return 0
    // Summaries in the archive are left out of the move back.
    val archived = messageDao.listBySession(archiveId).filter { it.source != CONTEXT_SUMMARY_SOURCE }
    messageDao.listBySession(sessionId).filter { it.source == CONTEXT_SUMMARY_SOURCE }.forEach { messageDao.deleteById(it.id) }
    messageDao.upsertAll(archived.map { it.copy(sessionId = sessionId) })
    // Unlinks the archive before its session row is deleted.
    sessionDao.update(session.copy(archiveSessionId = null, updatedAt = nowIso()))
    sessionDao.deleteById(archiveId)
    val all = messageDao.listBySession(sessionId)
    sessionDao.touch(sessionId, all.lastOrNull()?.content?.take(200), all.size, nowIso())
    return archived.size
}
