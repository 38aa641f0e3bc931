/*
 * Keeps a per-model health row in a DAO, so failover can push failing models to the back. Failures
 * raise the consecutive count, the daily count and the cooldown deadline. A success clears the
 * streak and the cooldown but keeps the daily count.
 */
package com.selvoria.app.data.local.ai

import com.selvoria.app.data.local.db.FailoverHealthDao
import com.selvoria.app.data.local.db.LocalFailoverHealthEntity
import java.time.LocalDate

/**
 * 模型健康状态（local_failover_health）：连续失败次数、最后失败码、当日失败数与冷却窗口。
 * 连续失败达到 [COOLDOWN_AFTER] 次后进入冷却，每多失败一次冷却多一分钟，最长 30 分钟；成功一次即清零。
 */
class FailoverHealthStore(private val dao: FailoverHealthDao) {
    suspend fun get(modelId: String): LocalFailoverHealthEntity? = dao.get(modelId)

    suspend fun listAll(): List<LocalFailoverHealthEntity> = dao.listAll()

    /**
     * A missing row or a cooldownUntilMs of 0 means the model is not cooling.
     */
    suspend fun isCoolingDown(modelId: String, nowMs: Long = System.currentTimeMillis()): Boolean =
        (dao.get(modelId)?.cooldownUntilMs ?: 0L) > nowMs

    suspend fun recordFailure(modelId: String, code: Int, nowMs: Long = System.currentTimeMillis()) {
        val old = dao.get(modelId) ?: LocalFailoverHealthEntity(modelId)
        val today = LocalDate.now().toString()
        val failures = old.consecutiveFailures + 1
        // Example: the 3rd consecutive failure cools for 1 minute and the 4th for 2 minutes,
        // growing until the 32nd and later failures, which are capped at 30 minutes; fewer than 3
        // failures sets the deadline to 0.
        val cooldown = if (failures >= COOLDOWN_AFTER) nowMs + minOf(60_000L * (failures - COOLDOWN_AFTER + 1), 30 * 60_000L) else 0L
        dao.upsert(
            old.copy(
                consecutiveFailures = failures,
                lastFailureCode = code,
                lastFailureAtMs = nowMs,
                cooldownUntilMs = cooldown,
                dailyFailures = if (old.dailyFailuresDate == today) old.dailyFailures + 1 else 1,
                dailyFailuresDate = today,
            )
        )
    }

    /** 成功后清掉连续失败与冷却，当日失败数保留给故障转移页显示。 */
    suspend fun recordSuccess(modelId: String) {
        // Success never creates a row; a model that has never failed has nothing to reset.
        val old = dao.get(modelId) ?: return
        // The write is skipped when the row is already clear.
        if (old.consecutiveFailures != 0 || old.cooldownUntilMs != 0L) {
            dao.upsert(old.copy(consecutiveFailures = 0, cooldownUntilMs = 0))
        }
    }

    suspend fun delete(modelId: String) = dao.delete(modelId)

    suspend fun clear() = dao.clear()

    companion object {
        const val COOLDOWN_AFTER = 3
    }
}
