/*
 * Stores one Room row per favorite id in "local_message_favorites", listing one session's message
 * ids as JSON text that defaults to an empty array.
 */
package com.selvoria.app.data.local.db

import androidx.room.ColumnInfo
import androidx.room.Entity
import androidx.room.Index
import androidx.room.PrimaryKey

/**
 * No foreign key is declared, so deleting a session leaves these rows in place.
 */
@Entity(
    tableName = "local_message_favorites",
    indices = [Index(value = ["session_id"])],
)
data class LocalMessageFavoriteEntity(
    @PrimaryKey val id: String,
    @ColumnInfo(name = "session_id") val sessionId: String,
    val title: String,
    @ColumnInfo(name = "message_ids_json") val messageIdsJson: String = "[]",
    @ColumnInfo(name = "created_at") val createdAt: String,
)
