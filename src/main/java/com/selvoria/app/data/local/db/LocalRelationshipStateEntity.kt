/*
 * Room table holding each character-target relationship as a JSON string with an update time.
 */
package com.selvoria.app.data.local.db

import androidx.room.ColumnInfo
import androidx.room.Entity
import androidx.room.Index
import androidx.room.PrimaryKey

/**
 * The unique index allows only one row per character and target pair, apart from the id key.
 */
@Entity(
    tableName = "local_relationship_states",
    indices = [Index(value = ["character_id", "target_id"], unique = true)],
)
data class LocalRelationshipStateEntity(
    @PrimaryKey val id: String,
    @ColumnInfo(name = "character_id") val characterId: String,
    @ColumnInfo(name = "target_id") val targetId: String,
    @ColumnInfo(name = "data_json") val dataJson: String,
    @ColumnInfo(name = "updated_at") val updatedAt: String
)
