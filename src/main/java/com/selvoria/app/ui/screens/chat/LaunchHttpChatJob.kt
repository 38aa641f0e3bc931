/*
 * Reloads messages about 1.5 and 3.5 seconds after start. It then schedules speech for the latest
 * assistant message, passing the assistant IDs known beforehand.
 */
package com.selvoria.app.ui.screens.chat

import kotlinx.coroutines.delay

internal suspend fun launchHttpChatJob(model: ChatViewModel, previousAssistantIds: Set<String>) {
        // 1.5 秒后拉取一次消息
        delay(1500)
        model.loadMessages()

        // 再等待 2 秒后再次拉取消息
        delay(2000)
        model.loadMessages()
        model.scheduleTtsForLatestAssistant(previousAssistantIds = previousAssistantIds)
    }
