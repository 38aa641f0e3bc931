/*
 * Deletes each message in ids from session sid one after another. It then leaves selection mode
 * and reloads, so the list shows whatever deletions failed.
 */
package com.selvoria.app.ui.screens.chat

import com.selvoria.app.data.repository.deleteMessage

internal suspend fun deleteSelectedMessagesJob(ids: List<String>, model: ChatViewModel, sid: String) {
        ids.forEach { messageId ->
            try {
                model.unified.deleteMessage(sid, messageId)
            } catch (e: Exception) {
                // 单条删除失败时忽略，继续删除其余消息
            }
        }
        // 退出选择模式
        model.exitSelectionMode()
        // 重新加载消息列表
        model.loadMessages()
    }
