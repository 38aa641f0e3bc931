/*
 * Builds failover lists of models for a purpose, a blank purpose meaning "chat".
 */
package com.selvoria.app.data.local

import com.selvoria.app.data.local.db.LocalAiModelEntity

/** 某用途的故障转移队列：启用的模型，priority 升序、再按创建时间。 */
suspend fun LocalRepository.queueFor(purpose: String): List<LocalAiModelEntity> =
    aiModelDao.listByPurpose(purpose.ifBlank { "chat" })

/**
 * 一轮聊天用的队列：聊天队列；Agent 会话把支持工具调用的模型排在前面（同类保持原顺序）。
 */
suspend fun LocalRepository.routedChatQueue(
    sessionId: String,
    userMessage: String,
    attachments: List<Map<String, Any?>>?,
    sessionMode: String,
): List<LocalAiModelEntity> {
    val queue = queueFor("chat")
    // sortedBy is stable and false sorts before true, so tool-capable models move ahead and each
    // group keeps queue order. For example A(no), B(yes), C(no), D(yes) becomes B, D, A, C. Other
    // modes get the queue unchanged.
    return if (sessionMode.equals("agent", ignoreCase = true)) queue.sortedBy { !it.supportsTools } else queue
}
