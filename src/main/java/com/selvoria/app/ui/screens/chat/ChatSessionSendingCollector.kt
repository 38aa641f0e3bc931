/*
 * Emits each session state's sending MutableStateFlow downstream, passing the holder object itself
 * rather than its current Boolean.
 */
package com.selvoria.app.ui.screens.chat

import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.flow.MutableStateFlow

class ChatSessionSendingCollector<T>(private val downstream: FlowCollector<MutableStateFlow<Boolean>>) : FlowCollector<T> {
	override suspend fun emit(value: T) {
	downstream.emit((value as ChatSessionState).sending)
	}
}
