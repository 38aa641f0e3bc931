package com.selvoria.app.data.local.db

import androidx.room.Entity
import androidx.room.PrimaryKey

/**
 * One Room row per message id in "messages"; timestamps are strings, and every optional column is
 * null when omitted.
 */
@Entity(tableName = "messages")
data class LocalMessageEntity(
    @PrimaryKey val id: String,
    val sessionId: String,
    val role: String,
    val content: String,
    val reasoningContent: String? = null,
    val sender: String? = null,
    val timestamp: String,
    val model: String? = null,
    val inputTokens: Int? = null,
    val outputTokens: Int? = null,
    val audioUrl: String? = null,
    val createdAt: String,
    val thinkingCards: String? = null,
    val toolCallHistory: String? = null,
    val source: String? = null,
)
