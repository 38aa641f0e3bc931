/*
 * Room table of named skills, storing aliases and parameters as JSON text.
 */
package com.selvoria.app.data.local.db

import androidx.room.ColumnInfo
import androidx.room.Entity
import androidx.room.PrimaryKey

/**
 * Only id, name and createdAt lack defaults; aliases start as an empty JSON array and skills start
 * enabled.
 */
@Entity(tableName = "local_skills")
data class LocalSkillEntity(
    @PrimaryKey val id: String,
    val name: String,
    val description: String? = null,
    @ColumnInfo(name = "aliases_json") val aliasesJson: String = "[]",
    val enabled: Boolean = true,
    @ColumnInfo(name = "parameters_json") val parametersJson: String? = null,
    @ColumnInfo(name = "created_at") val createdAt: String
)
