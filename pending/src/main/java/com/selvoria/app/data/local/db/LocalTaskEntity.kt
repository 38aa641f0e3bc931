package com.selvoria.app.data.local.db

/**
 * New rows default to an enabled, manual, idle custom task; timestamps and config stay plain
 * strings.
 */
data class LocalTaskEntity(
    val id: String,
    val kind: String = "custom",
    val name: String,
    val description: String? = null,
    val enabled: Boolean = true,
    val trigger: String = "manual",
    val configJson: String? = null,
    val targetSessionId: String? = null,
    val prompt: String? = null,
    val createdAt: String,
    val lastRun: String? = null,
    val nextRun: String? = null,
    val status: String = "idle",
    val lastError: String? = null,
)
