/*
 * Maps a ChatSessionState flow to its plotChoicesLoading holders, extracting each one through a
 * PlotChoicesLoadingCollector.
 */
package com.selvoria.app.ui.screens.chat

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.flow.MutableStateFlow

class PlotChoicesLoadingFlow(private val upstream: Flow<ChatSessionState>) : Flow<MutableStateFlow<Boolean>> {
	override suspend fun collect(collector: FlowCollector<MutableStateFlow<Boolean>>) {
		// The adapter is built per collect call, so each collection runs upstream separately.
		val mine = PlotChoicesLoadingCollector<ChatSessionState>(collector)
	upstream.collect(mine)
	}
}
