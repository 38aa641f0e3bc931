package com.selvoria.app.data.local.db

/**
 * Holds one snapshot of mood and relationship scores. The quality scores and both messages may be
 * null.
 */
data class LocalStateSnapshotEntity(
    val id: String,
    val sessionId: String,
    val characterId: String,
    val targetId: String,
    val timestamp: String,
    val mood: String,
    val moodIntensity: Float,
    val energy: Int,
    val affection: Int,
    val trust: Int,
    val familiarity: Int,
    val dependency: Int,
    val security: Int,
    val jealousy: Int,
    val qualityScoresJson: String? = null,
    val triggerType: String,
    val userMessage: String? = null,
    val assistantMessage: String? = null
)
