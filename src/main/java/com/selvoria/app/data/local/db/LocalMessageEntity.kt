package com.selvoria.app.data.local.db

import androidx.room.ColumnInfo
import androidx.room.Entity
import androidx.room.ForeignKey
import androidx.room.Index
import androidx.room.PrimaryKey

/**
 * One Room row per message id in "local_messages"; timestamps are strings, and every optional
 * column is null when omitted. Deleting the session deletes its messages (ON DELETE CASCADE).
 */
@Entity(
    tableName = "local_messages",
    indices = [Index(value = ["session_id"])],
    foreignKeys = [ForeignKey(
        entity = LocalSessionEntity::class,
        parentColumns = ["id"],
        childColumns = ["session_id"],
        onDelete = ForeignKey.CASCADE,
    )],
)
data class LocalMessageEntity(
    @PrimaryKey val id: String,
    @ColumnInfo(name = "session_id") val sessionId: String,
    val role: String,
    val content: String,
    @ColumnInfo(name = "reasoning_content") val reasoningContent: String? = null,
    val sender: String? = null,
    val timestamp: String,
    val model: String? = null,
    @ColumnInfo(name = "input_tokens") val inputTokens: Int? = null,
    @ColumnInfo(name = "output_tokens") val outputTokens: Int? = null,
    @ColumnInfo(name = "audio_url") val audioUrl: String? = null,
    @ColumnInfo(name = "created_at") val createdAt: String,
    @ColumnInfo(name = "thinking_cards") val thinkingCards: String? = null,
    @ColumnInfo(name = "tool_call_history") val toolCallHistory: String? = null,
    val source: String? = null,
)
