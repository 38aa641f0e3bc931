/*
 * Maps a ChatSessionState flow to its hookNotifications holders, with HookNotificationsCollector
 * doing the per-value extraction.
 */
package com.selvoria.app.ui.screens.chat

import com.selvoria.app.data.remote.HookNotification

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.flow.MutableStateFlow

class HookNotificationsFlow(private val upstream: Flow<ChatSessionState>) : Flow<MutableStateFlow<List<HookNotification>>> {
	override suspend fun collect(collector: FlowCollector<MutableStateFlow<List<HookNotification>>>) {
		// The adapter is created per collect call, so each collection starts its own upstream
		// collection.
		val mine = HookNotificationsCollector<ChatSessionState>(collector)
	upstream.collect(mine)
	}
}
