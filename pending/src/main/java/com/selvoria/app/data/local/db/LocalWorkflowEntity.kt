package com.selvoria.app.data.local.db

/**
 * Defaults match tasks: enabled, manual trigger, idle status; sessionId may be null.
 */
data class LocalWorkflowEntity(
    val id: String,
    val name: String,
    val description: String? = null,
    val enabled: Boolean = true,
    val trigger: String = "manual",
    val configJson: String? = null,
    val createdAt: String,
    val sessionId: String? = null,
    val lastRun: String? = null,
    val nextRun: String? = null,
    val status: String = "idle",
    val lastError: String? = null,
)
