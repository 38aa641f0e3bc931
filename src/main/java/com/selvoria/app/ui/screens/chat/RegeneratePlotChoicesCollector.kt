/*
 * Collects realtime events for plot-choice regeneration, storing the parsed choices and then
 * clearing the loading flag.
 */
package com.selvoria.app.ui.screens.chat

import com.selvoria.app.data.remote.RealtimeEvent

import kotlinx.coroutines.flow.FlowCollector

class RegeneratePlotChoicesCollector(private val model: ChatViewModel) : FlowCollector<RealtimeEvent> {
    override suspend fun emit(value: RealtimeEvent) {
        if (value is RealtimeEvent.PlotChoices) {
            model._plotChoices.value = model.parsePlotChoices(value.choices)
            model._plotChoicesLoading.value = false
        } else if (value is RealtimeEvent.Error) {
            model._plotChoicesLoading.value = false
        }
    }
}
