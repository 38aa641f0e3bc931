package com.selvoria.app.data.model

import com.google.gson.annotations.SerializedName

/**
 * One snapshot of a character's state (mood, energy) and its relationship scores toward [targetId]
 * in a session, taken after a turn (`local_state_snapshots` in local mode).
 */
data class StateSnapshot(
    val id: String = "",
    @SerializedName("session_id") val sessionId: String = "",
    @SerializedName("character_id") val characterId: String = "",
    @SerializedName("target_id") val targetId: String = "",
    val timestamp: String = "",
    val mood: String = "",
    @SerializedName("mood_intensity") val moodIntensity: Float = 0f,
    val energy: Int = 0,
    val affection: Int = 0,
    val trust: Int = 0,
    val familiarity: Int = 0,
    val dependency: Int = 0,
    val security: Int = 0,
    val jealousy: Int = 0,
    @SerializedName("trigger_type") val triggerType: String = "",
    @SerializedName("user_message") val userMessage: String? = null,
    @SerializedName("assistant_message") val assistantMessage: String? = null,
)
