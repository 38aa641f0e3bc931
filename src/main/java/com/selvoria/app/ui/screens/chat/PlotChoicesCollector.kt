/*
 * Emits each session state's plotChoices MutableStateFlow downstream, passing the holder itself
 * rather than the list it currently holds.
 */
package com.selvoria.app.ui.screens.chat

import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.flow.MutableStateFlow

class PlotChoicesCollector<T>(private val downstream: FlowCollector<MutableStateFlow<List<PlotChoice>>>) : FlowCollector<T> {
	override suspend fun emit(value: T) {
	downstream.emit((value as ChatSessionState).plotChoices)
	}
}
