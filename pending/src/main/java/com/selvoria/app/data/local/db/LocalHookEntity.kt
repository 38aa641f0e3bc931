package com.selvoria.app.data.local.db

/**
 * JSON fields are plain text, actionsJson defaulting to an empty array; createdAt and updatedAt
 * have no default and must be supplied.
 */
data class LocalHookEntity(
    val id: String,
    val name: String,
    val event: String,
    val description: String? = null,
    val enabled: Boolean = true,
    val scope: String = "global",
    val priority: Int = 100,
    val actionsJson: String = "[]",
    val conditionsJson: String? = null,
    val permissionsJson: String? = null,
    val timeoutMs: Int = 3000,
    val maxRetries: Int = 0,
    val triggerMode: String = "always",
    val conditionLogic: String = "and",
    val characterId: String? = null,
    val conversationId: String? = null,
    val userId: String? = null,
    val createdAt: String,
    val updatedAt: String,
)
