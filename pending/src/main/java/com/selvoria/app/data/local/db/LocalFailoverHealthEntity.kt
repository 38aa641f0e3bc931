package com.selvoria.app.data.local.db

import androidx.room.Entity
import androidx.room.PrimaryKey

/**
 * 故障转移模型健康状态实体。
 *
 * 每个模型一行，追踪连续失败次数、最后失败码、冷却窗口。
 */
@Entity(tableName = "failover_model_health")
data class LocalFailoverHealthEntity(
    @PrimaryKey val modelId: String,
    val consecutiveFailures: Int = 0,
    val lastFailureCode: Int = 0,
    val lastFailureAtMs: Long = 0,
    val cooldownUntilMs: Long = 0,
    val dailyFailures: Int = 0,
    val dailyFailuresDate: String = "",
)
