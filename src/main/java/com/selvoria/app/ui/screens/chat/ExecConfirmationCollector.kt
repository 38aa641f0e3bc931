/*
 * Emits each session state's execConfirmation holder, a MutableStateFlow of a nullable request, to
 * the wrapped collector.
 */
package com.selvoria.app.ui.screens.chat

import com.selvoria.app.data.remote.ExecConfirmationRequest

import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.flow.MutableStateFlow

class ExecConfirmationCollector<T>(private val downstream: FlowCollector<MutableStateFlow<ExecConfirmationRequest?>>) : FlowCollector<T> {
	override suspend fun emit(value: T) {
	// The cast throws ClassCastException for any value that is not a ChatSessionState.
	downstream.emit((value as ChatSessionState).execConfirmation)
	}
}
