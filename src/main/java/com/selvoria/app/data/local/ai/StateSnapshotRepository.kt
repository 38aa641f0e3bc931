/*
 * Declares the sink for per-turn character state snapshots, plus a Gson instance shared within the
 * module.
 */
package com.selvoria.app.data.local.ai

import com.google.gson.Gson

/** 状态历史页的数据源：每轮结束时追加一份角色状态与关系的快照。 */
interface StateSnapshotRepository {
    suspend fun append(
        sessionId: String,
        state: CharacterState,
        relationship: RelationshipState,
        qualityScores: Map<String, Float>?,
        triggerType: String,
        userMessage: String?,
        assistantMessage: String?,
    )
}

internal val repoGson = Gson()
