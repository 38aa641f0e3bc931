package com.selvoria.app.data.remote

import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.SharedFlow

/** 服务器模式的实时事件通道；[events] 把后端推送的事件交给聊天页。 */
class RealtimeSocket {
    private val _events = MutableSharedFlow<RealtimeEvent>(extraBufferCapacity = 64)
    val events: SharedFlow<RealtimeEvent> = _events

    fun disconnect() {
    }
}
