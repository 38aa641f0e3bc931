package com.selvoria.app.data.local.db

import androidx.room.Entity
import androidx.room.Index
import androidx.room.PrimaryKey

/**
 * None of these indices is unique, so several rows may share character, target and memoryPath;
 * only the primary key id keeps rows apart.
 */
@Entity(
    tableName = "character_memories",
    indices = [
        Index(value = ["characterId"]),
        Index(value = ["characterId", "targetId"]),
        Index(value = ["characterId", "type"]),
        Index(value = ["characterId", "targetId", "memoryPath"]),
    ],
)
data class LocalCharacterMemoryEntity(
    @PrimaryKey val id: String,
    val characterId: String,
    val targetId: String,
    val type: String,
    val category: String = "",
    val title: String,
    val summary: String,
    val content: String,
    val importance: Int,
    val emotionImpact: String? = null,
    val sourceTurnId: String? = null,
    val createdAt: String,
    val expiresAt: String? = null,
    val memoryPath: String? = null,
    val version: Int = 1,
    val updatedAt: String? = null,
    val conversationId: String? = null,
)
