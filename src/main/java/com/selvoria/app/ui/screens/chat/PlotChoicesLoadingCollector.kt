/*
 * Emits each session state's plotChoicesLoading holder downstream, passing the MutableStateFlow
 * rather than its current Boolean.
 */
package com.selvoria.app.ui.screens.chat

import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.flow.MutableStateFlow

class PlotChoicesLoadingCollector<T>(private val downstream: FlowCollector<MutableStateFlow<Boolean>>) : FlowCollector<T> {
	override suspend fun emit(value: T) {
	downstream.emit((value as ChatSessionState).plotChoicesLoading)
	}
}
