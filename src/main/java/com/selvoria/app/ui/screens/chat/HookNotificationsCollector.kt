/*
 * Emits each session state's hookNotifications holder, a MutableStateFlow of a notification list,
 * to the wrapped collector.
 */
package com.selvoria.app.ui.screens.chat

import com.selvoria.app.data.remote.HookNotification

import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.flow.MutableStateFlow

class HookNotificationsCollector<T>(private val downstream: FlowCollector<MutableStateFlow<List<HookNotification>>>) : FlowCollector<T> {
	override suspend fun emit(value: T) {
	// The cast throws ClassCastException for any other value type.
	downstream.emit((value as ChatSessionState).hookNotifications)
	}
}
