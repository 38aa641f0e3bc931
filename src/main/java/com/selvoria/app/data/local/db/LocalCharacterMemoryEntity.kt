/*
 * Stores each character memory as one Room row in local_character_memories, linking a character to
 * a target with a type, category, title, summary, content and importance. The indices serve
 * lookups by character, by target, by memory_path, and by character combined with target, category
 * or both.
 */
package com.selvoria.app.data.local.db

import androidx.room.ColumnInfo
import androidx.room.Entity
import androidx.room.Index
import androidx.room.PrimaryKey

/**
 * None of these indices is unique, so many rows may share a character, target and category; only
 * id keeps rows distinct.
 */
@Entity(
    tableName = "local_character_memories",
    indices = [
        Index(value = ["character_id"]),
        Index(value = ["target_id"]),
        Index(value = ["character_id", "target_id"]),
        Index(value = ["character_id", "category"]),
        Index(value = ["character_id", "target_id", "category"]),
        Index(value = ["memory_path"]),
    ],
)
data class LocalCharacterMemoryEntity(
    @PrimaryKey val id: String,
    @ColumnInfo(name = "character_id") val characterId: String,
    @ColumnInfo(name = "target_id") val targetId: String,
    val type: String,
    val category: String = "",
    val title: String,
    val summary: String,
    val content: String,
    val importance: Int,
    @ColumnInfo(name = "emotion_impact") val emotionImpact: String? = null,
    @ColumnInfo(name = "source_turn_id") val sourceTurnId: String? = null,
    @ColumnInfo(name = "created_at") val createdAt: String,
    @ColumnInfo(name = "expires_at") val expiresAt: String? = null,
    @ColumnInfo(name = "memory_path") val memoryPath: String? = null,
    val version: Int = 1,
    @ColumnInfo(name = "updated_at") val updatedAt: String? = null,
    @ColumnInfo(name = "conversation_id") val conversationId: String? = null,
)
