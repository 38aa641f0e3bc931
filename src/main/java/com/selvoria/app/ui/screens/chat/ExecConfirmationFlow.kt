/*
 * Turns a ChatSessionState flow into a flow of execConfirmation holders, leaving the per-value
 * mapping to ExecConfirmationCollector.
 */
package com.selvoria.app.ui.screens.chat

import com.selvoria.app.data.remote.ExecConfirmationRequest

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.flow.MutableStateFlow

class ExecConfirmationFlow(private val upstream: Flow<ChatSessionState>) : Flow<MutableStateFlow<ExecConfirmationRequest?>> {
	override suspend fun collect(collector: FlowCollector<MutableStateFlow<ExecConfirmationRequest?>>) {
		// The adapter is built per collect call, so each collection gets its own adapter and its
		// own upstream collection.
		val mine = ExecConfirmationCollector<ChatSessionState>(collector)
	upstream.collect(mine)
	}
}
