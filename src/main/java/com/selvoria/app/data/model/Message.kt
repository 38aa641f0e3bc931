/*
 * Gson maps the snake_case keys onto the fields, and any key that is missing keeps its default.
 * The derived members read only role, content and thinkingCards. For example, content "  " with
 * one card counts as a thinking-card message, while content "ok" with cards does not, and neither
 * does a null card list.
 */
package com.selvoria.app.data.model

import com.google.gson.JsonElement
import com.google.gson.annotations.SerializedName

/**
 * A chat message as the chat screen shows it. [timestamp] is epoch milliseconds. Progress
 * (thinking) cards travel in [thinkingCards] of the message they belong to.
 */
data class Message(
    val id: String? = null,
    val role: String? = null,
    val content: String? = null,
    @SerializedName("reasoning_content") val reasoningContent: String? = null,
    val timestamp: Long = 0,
    @SerializedName("thinking_cards") val thinkingCards: List<ThinkingCard>? = null,
    /** The speaking character in group chats. */
    val sender: String? = null,
    val model: String? = null,
    @SerializedName("input_tokens") val inputTokens: Int? = null,
    @SerializedName("output_tokens") val outputTokens: Int? = null,
    @SerializedName("audio_url") val audioUrl: String? = null,
    @SerializedName("tool_call_history") val toolCallHistory: JsonElement? = null,
    val source: String? = null,
) {
    /** The text shown in bubbles, previews and search results. */
    val displayContent: String get() = content.orEmpty()

    /**
     * True only for the exact string "user". A null role, or "User", gives false.
     */
    val isUser: Boolean get() = role == "user"

    /** A message that carries only progress cards and no text; the message count leaves it out. */
    fun isThinkingCard(): Boolean = !thinkingCards.isNullOrEmpty() && content.isNullOrBlank()
}
