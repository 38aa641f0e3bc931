package com.selvoria.app.data.local.db

/**
 * Only id, hookId, status and createdAt lack defaults and must be given.
 */
data class LocalHookLogEntity(
    val id: String,
    val hookId: String,
    val eventId: String? = null,
    val status: String,
    val actionsExecuted: Int = 0,
    val error: String? = null,
    val durationMs: Int = 0,
    val conversationId: String? = null,
    val eventType: String? = null,
    val createdAt: String,
)
