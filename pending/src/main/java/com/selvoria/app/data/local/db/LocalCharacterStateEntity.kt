package com.selvoria.app.data.local.db

import androidx.room.Entity
import androidx.room.Index
import androidx.room.PrimaryKey

/**
 * Unique index allows at most one state row per character and scope, whatever its id.
 */
@Entity(
    tableName = "character_state",
    indices = [
        Index(value = ["characterId"]),
        Index(value = ["characterId", "scopeId"], unique = true),
    ],
)
data class LocalCharacterStateEntity(
    @PrimaryKey val id: String,
    val characterId: String,
    val scopeId: String,
    val dataJson: String,
    val updatedAt: String,
)
