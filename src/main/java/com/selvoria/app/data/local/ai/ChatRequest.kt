/*
 * Bundles one turn's user message, attachments and metadata; forLocal passes its arguments to the
 * constructor unchanged and in the same order.
 */
package com.selvoria.app.data.local.ai

/** 一轮对话的请求：用户消息、附件（如 {type: image, url, name}）与会话元数据。 */
data class ChatRequest(
    val sessionId: String,
    val content: String,
    val userId: String,
    val attachments: List<Map<String, Any?>>?,
    val metadata: Map<String, Any>,
) {
    companion object {
        fun forLocal(
            sessionId: String,
            content: String,
            userId: String,
            attachments: List<Map<String, Any?>>?,
            metadata: Map<String, Any>,
        ) = ChatRequest(sessionId, content, userId, attachments, metadata)
    }
}
