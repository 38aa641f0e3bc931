/*
 * Gates each command behind a user answer. authorize stores a CompletableDeferred under a fresh
 * request id, passes the request to ask, and waits for resolve to complete it by that id. Sessions
 * in alwaysAllowed skip the question entirely.
 */
package com.selvoria.app.data.local.ai

import com.selvoria.app.data.remote.ExecConfirmationRequest
import kotlinx.coroutines.CompletableDeferred
import kotlinx.coroutines.withTimeoutOrNull
import java.util.UUID
import java.util.concurrent.ConcurrentHashMap

/**
 * Agent 执行命令前的确认：发出一个 [ExecConfirmationRequest]，等聊天页调用 [resolve]（允许、总是允许、
 * 拒绝），两分钟无人答复按拒绝处理。“总是允许”之后该会话不再询问。
 */
class LocalExecAuthorizationManager {
    private val pending = ConcurrentHashMap<String, CompletableDeferred<Boolean>>()
    private val alwaysAllowed = ConcurrentHashMap.newKeySet<String>()

    suspend fun authorize(sessionId: String, command: String, ask: (ExecConfirmationRequest) -> Unit): Boolean {
        if (sessionId in alwaysAllowed) return true
        val requestId = UUID.randomUUID().toString()
        val answer = CompletableDeferred<Boolean>()
        pending[requestId] = answer
        try {
            ask(ExecConfirmationRequest(sessionId, requestId, command))
            // On timeout the result is null, which becomes false. The finally block then removes
            // the entry, so a late resolve finds nothing.
            return withTimeoutOrNull(120_000) { answer.await() } ?: false
        } finally {
            pending.remove(requestId)
        }
    }

    /** 返回 false 表示请求已不在等待（超时或已答复）。 */
    fun resolve(sessionId: String, requestId: String, approved: Boolean, always: Boolean = false): Boolean {
        // The session is added before the pending lookup.
        if (approved && always) alwaysAllowed += sessionId
        return pending[requestId]?.complete(approved) ?: false
    }
}
