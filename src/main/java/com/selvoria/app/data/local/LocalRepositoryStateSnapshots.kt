/*
 * Copies a session's stored state snapshot rows field by field into StateSnapshot, keeping the
 * DAO's order.
 */
package com.selvoria.app.data.local

import com.selvoria.app.data.model.StateSnapshot

/** 会话里角色状态与关系的快照，按时间先后。 */
suspend fun LocalRepository.listStateSnapshots(sessionId: String): List<StateSnapshot> =
    db.stateSnapshotDao().listBySession(sessionId).map {
        // Every field is copied as is. No value is derived or defaulted here.
        StateSnapshot(
            id = it.id, sessionId = it.sessionId, characterId = it.characterId, targetId = it.targetId,
            timestamp = it.timestamp, mood = it.mood, moodIntensity = it.moodIntensity, energy = it.energy,
            affection = it.affection, trust = it.trust, familiarity = it.familiarity, dependency = it.dependency,
            security = it.security, jealousy = it.jealousy, triggerType = it.triggerType,
            userMessage = it.userMessage, assistantMessage = it.assistantMessage,
        )
    }
