package com.selvoria.app.data.local.db

import androidx.room.Entity
import androidx.room.PrimaryKey

/**
 * Message ids are kept as one JSON array string, empty by default.
 */
@Entity(tableName = "message_favorites")
data class LocalMessageFavoriteEntity(
    @PrimaryKey val id: String,
    val sessionId: String,
    val title: String,
    val messageIdsJson: String = "[]",
    val createdAt: String,
)
