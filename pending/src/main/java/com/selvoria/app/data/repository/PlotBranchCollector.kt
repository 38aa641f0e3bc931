package com.selvoria.app.data.repository

import com.selvoria.app.data.remote.RealtimeEvent

import kotlin.jvm.internal.Ref

import kotlinx.coroutines.flow.FlowCollector

/** 收包器 — 偵測 stream 內的 [RealtimeEvent.Error] 並記下最近一次的錯誤訊息。 */
internal class PlotBranchCollector(
    private val generationError: Ref.ObjectRef<String?>,
) : FlowCollector<RealtimeEvent> {
    override suspend fun emit(value: RealtimeEvent) {
        // Each Error overwrites the previous message, so only the last is kept; PlotChoices and
        // other events are ignored.
        when (value) {
            is RealtimeEvent.PlotChoices -> {}
            is RealtimeEvent.Error -> generationError.element = value.message
            else -> {}
        }
    }
}
