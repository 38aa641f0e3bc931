/*
 * Defines the Room row for local_hook_logs: one record per hook run, with its status, action
 * count, error text and duration.
 */
package com.selvoria.app.data.local.db

import androidx.room.ColumnInfo
import androidx.room.Entity
import androidx.room.Index
import androidx.room.PrimaryKey

/**
 * The hook_id and created_at indexes let queries filter by hook or sort by time without scanning
 * the whole table.
 */
@Entity(
    tableName = "local_hook_logs",
    indices = [Index(value = ["hook_id"]), Index(value = ["created_at"])],
)
/**
 * hookId has no foreign key, so the schema keeps logs after their hook row is deleted.
 */
data class LocalHookLogEntity(
    @PrimaryKey val id: String,
    @ColumnInfo(name = "hook_id") val hookId: String,
    @ColumnInfo(name = "event_id") val eventId: String? = null,
    val status: String,
    @ColumnInfo(name = "actions_executed") val actionsExecuted: Int = 0,
    val error: String? = null,
    @ColumnInfo(name = "duration_ms") val durationMs: Int = 0,
    @ColumnInfo(name = "conversation_id") val conversationId: String? = null,
    @ColumnInfo(name = "event_type") val eventType: String? = null,
    @ColumnInfo(name = "created_at") val createdAt: String,
)
