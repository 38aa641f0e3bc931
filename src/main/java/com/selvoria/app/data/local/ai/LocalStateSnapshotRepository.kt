/*
 * Saves one snapshot row per call. It copies a character state and its relationship state into a
 * LocalStateSnapshotEntity and inserts that through the DAO. This repository never reads or
 * updates rows.
 */
package com.selvoria.app.data.local.ai

import com.selvoria.app.data.local.db.LocalStateSnapshotEntity
import com.selvoria.app.data.local.db.StateSnapshotDao
import java.time.Instant
import java.util.UUID

class LocalStateSnapshotRepository(
    private val snapshotDao: StateSnapshotDao
) : StateSnapshotRepository {

    override suspend fun append(
        sessionId: String,
        state: CharacterState,
        relationship: RelationshipState,
        qualityScores: Map<String, Float>?,
        triggerType: String,
        userMessage: String?,
        assistantMessage: String?
    ) {
        // Each snapshot gets a fresh random UUID and an ISO-8601 timestamp from Instant.now().
        // Null or empty score maps are stored as null, and so are blank messages, instead of as
        // empty values.
        val entity = LocalStateSnapshotEntity(
            id = UUID.randomUUID().toString(),
            sessionId = sessionId,
            characterId = state.characterId,
            targetId = relationship.targetId,
            timestamp = Instant.now().toString(),
            mood = state.mood,
            moodIntensity = state.moodIntensity,
            energy = state.energy,
            affection = relationship.affection,
            trust = relationship.trust,
            familiarity = relationship.familiarity,
            dependency = relationship.dependency,
            security = relationship.security,
            jealousy = relationship.jealousy,
            qualityScoresJson = if (!qualityScores.isNullOrEmpty()) repoGson.toJson(qualityScores) else null,
            triggerType = triggerType,
            userMessage = userMessage?.takeIf { it.isNotBlank() },
            assistantMessage = assistantMessage?.takeIf { it.isNotBlank() }
        )
        // This suspends until the DAO insert finishes, and any exception from the insert reaches
        // the caller because nothing catches it here.
        snapshotDao.insert(entity)
    }
}
