package com.selvoria.app.data.repository

import com.selvoria.app.data.remote.RealtimeEvent

/** 串流事件是否為劇情選項或錯誤。 */
internal fun isPlotChoicesOrError(event: RealtimeEvent): Boolean =
    event is RealtimeEvent.PlotChoices || event is RealtimeEvent.Error
