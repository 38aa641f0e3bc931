/*
 * Exposes each ChatSessionState from upstream as its sending holder by collecting upstream through
 * a ChatSessionSendingCollector.
 */
package com.selvoria.app.ui.screens.chat

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.flow.MutableStateFlow

/**
 * 将每个会话状态映射为其 sending 流
 */
class ChatSessionSendingFlow(private val upstream: Flow<ChatSessionState>) : Flow<MutableStateFlow<Boolean>> {
	override suspend fun collect(collector: FlowCollector<MutableStateFlow<Boolean>>) {
		// Each collect call builds its own adapter and starts its own collection of upstream.
		val mine = ChatSessionSendingCollector<ChatSessionState>(collector)
	upstream.collect(mine)
	}
}
