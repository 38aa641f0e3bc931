/*
 * Room row for the local_workflows table: one workflow per string id, with trigger, config JSON,
 * an optional session id and last and next run state.
 */
package com.selvoria.app.data.local.db

import androidx.room.ColumnInfo
import androidx.room.Entity
import androidx.room.PrimaryKey

/**
 * Only id, name and createdAt need values; other columns default to enabled, manual, idle or null.
 */
@Entity(tableName = "local_workflows")
data class LocalWorkflowEntity(
    @PrimaryKey val id: String,
    val name: String,
    val description: String? = null,
    val enabled: Boolean = true,
    val trigger: String = "manual",
    @ColumnInfo(name = "config_json") val configJson: String? = null,
    @ColumnInfo(name = "created_at") val createdAt: String,
    @ColumnInfo(name = "session_id") val sessionId: String? = null,
    @ColumnInfo(name = "last_run") val lastRun: String? = null,
    @ColumnInfo(name = "next_run") val nextRun: String? = null,
    val status: String = "idle",
    @ColumnInfo(name = "last_error") val lastError: String? = null,
)
