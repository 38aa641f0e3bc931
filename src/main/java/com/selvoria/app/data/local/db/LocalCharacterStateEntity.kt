/*
 * Keeps one JSON state text per character and scope as a Room row in local_character_states.
 */
package com.selvoria.app.data.local.db

import androidx.room.ColumnInfo
import androidx.room.Entity
import androidx.room.Index
import androidx.room.PrimaryKey

/**
 * The unique index allows at most one row per character_id and scope_id pair, even when the ids
 * differ.
 */
@Entity(
    tableName = "local_character_states",
    indices = [Index(value = ["character_id", "scope_id"], unique = true)],
)
data class LocalCharacterStateEntity(
    @PrimaryKey val id: String,
    @ColumnInfo(name = "character_id") val characterId: String,
    @ColumnInfo(name = "scope_id") val scopeId: String,
    @ColumnInfo(name = "data_json") val dataJson: String,
    @ColumnInfo(name = "updated_at") val updatedAt: String,
)
