/*
 * Room table recording a point-in-time copy of a character's state toward a target within a
 * session: mood, energy, relationship scores, an optional quality-score JSON, the trigger type and
 * optional message text.
 */
package com.selvoria.app.data.local.db

import androidx.room.ColumnInfo
import androidx.room.Entity
import androidx.room.Index
import androidx.room.PrimaryKey

/**
 * Both indices are non-unique, so a session or a character-target pair can hold many snapshots,
 * and lookups by either stay indexed.
 */
@Entity(
    tableName = "local_state_snapshots",
    indices = [Index(value = ["session_id"]), Index(value = ["character_id", "target_id"])],
)
data class LocalStateSnapshotEntity(
    @PrimaryKey val id: String,
    @ColumnInfo(name = "session_id") val sessionId: String,
    @ColumnInfo(name = "character_id") val characterId: String,
    @ColumnInfo(name = "target_id") val targetId: String,
    val timestamp: String,
    val mood: String,
    @ColumnInfo(name = "mood_intensity") val moodIntensity: Float,
    val energy: Int,
    val affection: Int,
    val trust: Int,
    val familiarity: Int,
    val dependency: Int,
    val security: Int,
    val jealousy: Int,
    @ColumnInfo(name = "quality_scores_json") val qualityScoresJson: String? = null,
    @ColumnInfo(name = "trigger_type") val triggerType: String,
    @ColumnInfo(name = "user_message") val userMessage: String? = null,
    @ColumnInfo(name = "assistant_message") val assistantMessage: String? = null
)
