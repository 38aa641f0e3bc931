/*
 * Forwards model chunks to the chat channel without suspending. Each chunk calls onStart first, so
 * StreamStart goes out once, before the first chunk, even if no start arrives.
 */
package com.selvoria.app.data.local.ai

import com.selvoria.app.data.remote.RealtimeEvent
import kotlinx.coroutines.channels.SendChannel

/**
 * 把模型片段转成聊天页的流事件。工具循环里一轮回复可能有好几次模型调用，这里只发一次 StreamStart，
 * 让它们在界面上是同一条正在生成的消息。
 */
class LocalStreamEventCoalescer(private val channel: SendChannel<RealtimeEvent>) {
    @Volatile
    private var started = false

    fun onStart() {
        if (started) return
        started = true
        channel.trySend(RealtimeEvent.StreamStart)
    }

    fun onReasoningChunk(chunk: String) {
        onStart()
        channel.trySend(RealtimeEvent.ReasoningChunk(chunk))
    }

    fun onContentChunk(chunk: String) {
        onStart()
        channel.trySend(RealtimeEvent.StreamChunk(chunk))
    }
}
