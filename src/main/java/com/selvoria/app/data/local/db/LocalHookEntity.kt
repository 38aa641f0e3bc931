/*
 * Defines the Room row for the local_hooks table. Each row is one hook bound to an event, with its
 * action, condition and permission lists kept as JSON text, plus its run limits and optional
 * character, conversation and user fields.
 */
package com.selvoria.app.data.local.db

import androidx.room.ColumnInfo
import androidx.room.Entity
import androidx.room.PrimaryKey

/**
 * Defaults such as priority 100, timeoutMs 3000 and actionsJson "[]" are Kotlin constructor
 * defaults, not SQL column defaults. They apply only when a row is built in code.
 */
@Entity(tableName = "local_hooks")
data class LocalHookEntity(
    @PrimaryKey val id: String,
    val name: String,
    val event: String,
    val description: String? = null,
    val enabled: Boolean = true,
    val scope: String = "global",
    val priority: Int = 100,
    @ColumnInfo(name = "actions_json") val actionsJson: String = "[]",
    @ColumnInfo(name = "conditions_json") val conditionsJson: String? = null,
    @ColumnInfo(name = "permissions_json") val permissionsJson: String? = null,
    @ColumnInfo(name = "timeout_ms") val timeoutMs: Int = 3000,
    @ColumnInfo(name = "max_retries") val maxRetries: Int = 0,
    @ColumnInfo(name = "trigger_mode") val triggerMode: String = "always",
    @ColumnInfo(name = "condition_logic") val conditionLogic: String = "and",
    @ColumnInfo(name = "character_id") val characterId: String? = null,
    @ColumnInfo(name = "conversation_id") val conversationId: String? = null,
    @ColumnInfo(name = "user_id") val userId: String? = null,
    @ColumnInfo(name = "created_at") val createdAt: String,
    @ColumnInfo(name = "updated_at") val updatedAt: String,
)
