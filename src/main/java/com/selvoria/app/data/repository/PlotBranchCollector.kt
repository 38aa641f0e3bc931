/*
 * Collects a realtime event stream and keeps the message of the latest Error event, so the caller
 * can read it after collection ends.
 */
package com.selvoria.app.data.repository

import com.selvoria.app.data.remote.RealtimeEvent

import kotlinx.coroutines.flow.FlowCollector

/** 收包器 — 偵測 stream 內的 [RealtimeEvent.Error] 並記下最近一次的錯誤訊息。 */
internal class PlotBranchCollector(
    /** 串流中最近一次的錯誤訊息，串流結束後由呼叫端讀取。 */
    var generationError: String? = null,
) : FlowCollector<RealtimeEvent> {
    override suspend fun emit(value: RealtimeEvent) {
        // PlotChoices and all other events are ignored. Each Error overwrites the previous
        // message, so only the last one remains.
        when (value) {
            is RealtimeEvent.PlotChoices -> {}
            is RealtimeEvent.Error -> generationError = value.message
            else -> {}
        }
    }
}
