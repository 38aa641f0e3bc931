/*
 * Rebuilds a session's messages from the plot path materialized for a node. Old messages are
 * deleted first. Path entries with non-blank content then become new rows, and the session's
 * preview, count and time are refreshed only if the session exists.
 */
package com.selvoria.app.data.local

import com.selvoria.app.data.local.ai.globalPlotGraphManager
import com.selvoria.app.data.local.db.LocalMessageEntity

import java.time.Instant
import java.util.UUID

import kotlinx.coroutines.CoroutineScope

internal class ReplaceMessagesWithPlotPath(
    private val nodeId: String,
    private val repository: LocalRepository,
    private val sessionId: String,
) {
    suspend operator fun invoke(scope: CoroutineScope) {
        val plotPath = globalPlotGraphManager.materializePath(nodeId)
        // 一次清空旧消息
        repository.messageDao.deleteBySession(sessionId)

        val baseInstant = Instant.now()
        val messages = plotPath.mapIndexedNotNull { index, pathMsg ->
            val content = pathMsg["content"] ?: return@mapIndexedNotNull null
            if (content.isBlank()) return@mapIndexedNotNull null
            // Entries with no role default to assistant, and only assistant rows get a sender.
            val role = pathMsg["role"] ?: "assistant"
            // Timestamps are offset by path index, for example base+0ms, +1ms, +2ms, so the
            // entries stay in order. Skipped entries leave gaps.
            val ts = baseInstant.plusMillis(index.toLong()).toString()
            LocalMessageEntity(
                id = UUID.randomUUID().toString(),
                sessionId = sessionId,
                role = role,
                content = content,
                timestamp = ts,
                sender = if (role == "assistant") "assistant" else null,
                createdAt = ts,
            )
        }

        if (messages.isNotEmpty()) {
            repository.messageDao.upsertAll(messages)
        }
        // 会话存在时才更新摘要、消息数和时间
        repository.sessionDao.getById(sessionId) ?: return
        // The preview is the first 200 characters of the last kept message, or empty if none were
        // kept. The count covers only kept rows.
        val last = messages.lastOrNull()?.content?.take(200).orEmpty()
        repository.sessionDao.touch(sessionId, last, messages.size, baseInstant.toString())
    }
}
