/*
 * Room row for the local_tools table: one tool per string id, its parameters and implementation
 * stored as JSON strings.
 */
package com.selvoria.app.data.local.db

import androidx.room.ColumnInfo
import androidx.room.Entity
import androidx.room.PrimaryKey

/**
 * Unless set, a tool is enabled and not builtin.
 */
@Entity(tableName = "local_tools")
data class LocalToolEntity(
    @PrimaryKey val id: String,
    val name: String,
    val description: String? = null,
    val enabled: Boolean = true,
    @ColumnInfo(name = "parameters_json") val parametersJson: String? = null,
    @ColumnInfo(name = "implementation_json") val implementationJson: String? = null,
    val builtin: Boolean = false,
    @ColumnInfo(name = "created_at") val createdAt: String,
)
