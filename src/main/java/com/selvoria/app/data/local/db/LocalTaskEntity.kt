/*
 * Defines the Room row for the local_tasks table: one task per string id, holding kind, trigger,
 * config JSON, target session, prompt and run state.
 */
package com.selvoria.app.data.local.db

import androidx.room.ColumnInfo
import androidx.room.Entity
import androidx.room.PrimaryKey

/**
 * Only id, name and createdAt lack defaults; new rows start enabled, manual, custom and idle.
 */
@Entity(tableName = "local_tasks")
data class LocalTaskEntity(
    @PrimaryKey val id: String,
    val kind: String = "custom",
    val name: String,
    val description: String? = null,
    val enabled: Boolean = true,
    val trigger: String = "manual",
    @ColumnInfo(name = "config_json") val configJson: String? = null,
    @ColumnInfo(name = "target_session_id") val targetSessionId: String? = null,
    val prompt: String? = null,
    @ColumnInfo(name = "created_at") val createdAt: String,
    @ColumnInfo(name = "last_run") val lastRun: String? = null,
    @ColumnInfo(name = "next_run") val nextRun: String? = null,
    val status: String = "idle",
    @ColumnInfo(name = "last_error") val lastError: String? = null,
)
