/*
 * Maps a ChatSessionState flow to its plotChoices holders by collecting upstream through a
 * PlotChoicesCollector.
 */
package com.selvoria.app.ui.screens.chat

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.flow.MutableStateFlow

class PlotChoicesFlow(private val upstream: Flow<ChatSessionState>) : Flow<MutableStateFlow<List<PlotChoice>>> {
	override suspend fun collect(collector: FlowCollector<MutableStateFlow<List<PlotChoice>>>) {
		// Each collect call gets one adapter, and upstream is collected afresh each time.
		val mine = PlotChoicesCollector<ChatSessionState>(collector)
	upstream.collect(mine)
	}
}
