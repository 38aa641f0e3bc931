package com.selvoria.app.data.local.db

import androidx.room.ColumnInfo
import androidx.room.Entity
import androidx.room.PrimaryKey

/**
 * 故障转移模型健康状态实体。
 *
 * 每个模型一行，追踪连续失败次数、最后失败码、冷却窗口。
 */
@Entity(tableName = "local_failover_health")
data class LocalFailoverHealthEntity(
    @PrimaryKey @ColumnInfo(name = "model_id") val modelId: String,
    @ColumnInfo(name = "consecutive_failures") val consecutiveFailures: Int = 0,
    @ColumnInfo(name = "last_failure_code") val lastFailureCode: Int = 0,
    @ColumnInfo(name = "last_failure_at_ms") val lastFailureAtMs: Long = 0,
    @ColumnInfo(name = "cooldown_until_ms") val cooldownUntilMs: Long = 0,
    @ColumnInfo(name = "daily_failures") val dailyFailures: Int = 0,
    @ColumnInfo(name = "daily_failures_date") val dailyFailuresDate: String = "",
)
