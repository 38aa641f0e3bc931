package com.selvoria.app.data.model

import com.google.gson.annotations.SerializedName

/**
 * A character memory row (`local_character_memories` in local mode) with the character's name
 * joined in for display; [type] splits the list into long- and short-term memories.
 */
data class LegacyMemory(
    val id: String = "",
    @SerializedName("character_id") val characterId: String = "",
    @SerializedName("character_name") val characterName: String = "",
    @SerializedName("target_id") val targetId: String = "",
    val type: String = "",
    val category: String = "",
    val title: String = "",
    val summary: String = "",
    val content: String = "",
    val importance: Int = 0,
    @SerializedName("emotion_impact") val emotionImpact: String? = null,
    @SerializedName("source_turn_id") val sourceTurnId: String? = null,
    @SerializedName("created_at") val createdAt: String = "",
    @SerializedName("expires_at") val expiresAt: String? = null,
    @SerializedName("memory_path") val memoryPath: String? = null,
    val version: Int = 1,
    @SerializedName("updated_at") val updatedAt: String? = null,
    @SerializedName("conversation_id") val conversationId: String? = null,
)
