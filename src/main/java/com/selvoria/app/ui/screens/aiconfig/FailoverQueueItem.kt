package com.selvoria.app.ui.screens.aiconfig

import com.google.gson.JsonObject
import com.selvoria.app.data.local.db.LocalAiModelEntity
import com.selvoria.app.data.local.db.LocalFailoverHealthEntity

/** 故障转移队列的一项：模型行与它的健康状态（没有失败记录时为 null）。 */
data class FailoverQueueItem(val entity: LocalAiModelEntity, val health: LocalFailoverHealthEntity?) {
    val id: String get() = entity.id

    /** 冷却还剩的秒数，不在冷却中为 0。 */
    fun cooldownSeconds(nowMs: Long = System.currentTimeMillis()): Long =
        ((health?.cooldownUntilMs ?: 0L) - nowMs).coerceAtLeast(0L) / 1000
}

/** 详情对话框：今日与近 7 天的令牌用量，和该模型最近的用量记录（新的在前）。 */
data class FailoverDetail(val item: FailoverQueueItem, val dailyUsage: Long, val weeklyUsage: Long, val records: List<JsonObject>)
