/*
 * Session messages for both modes. appendMessage fills in a missing timestamp once, before
 * choosing a side, so local and remote records get the same time.
 */
package com.selvoria.app.data.repository

import com.selvoria.app.data.local.appendMessage
import com.selvoria.app.data.local.deleteMessage
import com.selvoria.app.data.local.listMessages
import com.selvoria.app.data.model.Message

// 会话的消息：本地模式读写 Room，服务器模式走 api/sessions/{id}/messages。

/** 按时间先后。 */
suspend fun UnifiedRepository.listMessages(sessionId: String): Resource<List<Message>> =
    either(onLocal = { listMessages(sessionId) }, onRemote = { call { listMessages(sessionId) } })

/** [Message.timestamp] 为 0 时记为现在。 */
suspend fun UnifiedRepository.appendMessage(sessionId: String, message: Message): Resource<Message> {
    // Any timestamp of 0 or below is replaced with the current epoch milliseconds; for example, a
    // draft with timestamp 0 is stored with the time of the call.
    val m = if (message.timestamp > 0) message else message.copy(timestamp = System.currentTimeMillis())
    // The adjusted copy m, not the original message, is sent to both sides.
    return either(onLocal = { appendMessage(sessionId, m) }, onRemote = { call { appendMessage(sessionId, m) } })
}

/**
 * Both sides receive the session id and the message id.
 */
suspend fun UnifiedRepository.deleteMessage(sessionId: String, messageId: String): Resource<Unit> =
    either(onLocal = { deleteMessage(sessionId, messageId) }, onRemote = { call { deleteMessage(sessionId, messageId) } })
