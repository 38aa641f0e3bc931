/*
 * Defines a fixed table of achievements, each a threshold on one metric at one tier, and turns
 * current metric values into progress snapshots. For each achievement, evaluate reads its stored
 * unlock time from prefs. The first time a metric reaches the threshold, it records now, emits the
 * id on unlocks and reports the achievement as unlocked. Later calls keep the stored time even if
 * the metric falls again.
 */
package com.selvoria.app.data.local

import com.selvoria.app.ServiceContainer
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.SharedFlow

/**
 * 成就：每个成就是某项统计（Token、消息、会话……）达到某一档目标。
 * [evaluate] 由统计数据算出每个成就的进度；首次达成的时间记在偏好设置里，并经 [unlocks] 通知界面。
 */
object AchievementManager {
    data class Target(val metric: Metric, val tier: Tier, val target: Long) {
        enum class Metric { TOKENS, MESSAGES, SESSIONS, HIGH_AFFECTION_CHARACTERS, CHARACTERS, WORLD_BOOKS, FAVORITE_SESSIONS }
        enum class Tier { BRONZE, SILVER, GOLD, PLATINUM, DIAMOND }
    }

    data class Snapshot(val id: String, val target: Target, val current: Long, val unlockedAt: Long?) {
        val isUnlocked: Boolean get() = unlockedAt != null
        /**
         * For example, current 250 against target 1000 gives 0.25, and current 3000 is clamped to
         * 1.0.
         */
        val progress: Float get() = if (target.target <= 0L) 0f else (current.toFloat() / target.target).coerceIn(0f, 1f)
    }

    // 每项统计五档，id 为「前缀_目标值」；好感一项的第一档是 first_affection_100（第一个高好感角色）。
    private val targets: Map<String, Target> = buildMap {
        // The tier comes from the value's position offset by first. With first = 1, the values 3,
        // 5, 10 and 20 become SILVER, GOLD, PLATINUM and DIAMOND.
        fun tiers(prefix: String, metric: Target.Metric, vararg values: Long, first: Int = 0) =
            values.forEachIndexed { i, v -> put("${prefix}_$v", Target(metric, Target.Tier.entries[first + i], v)) }
        tiers("token", Target.Metric.TOKENS, 1000, 10000, 100000, 1000000, 10000000)
        tiers("messages", Target.Metric.MESSAGES, 10, 100, 1000, 5000, 10000)
        tiers("sessions", Target.Metric.SESSIONS, 1, 10, 50, 100, 500)
        // Put between the session and high-affection tiers, so it takes the BRONZE slot that the
        // following call skips.
        put("first_affection_100", Target(Target.Metric.HIGH_AFFECTION_CHARACTERS, Target.Tier.BRONZE, 1))
        tiers("high_affection_characters", Target.Metric.HIGH_AFFECTION_CHARACTERS, 3, 5, 10, 20, first = 1)
        tiers("characters", Target.Metric.CHARACTERS, 1, 3, 10, 30, 100)
        tiers("world_books", Target.Metric.WORLD_BOOKS, 1, 3, 10, 30, 100)
        tiers("favorite_sessions", Target.Metric.FAVORITE_SESSIONS, 1, 5, 20, 50, 100)
    }

    /**
     * buildMap keeps insertion order, so ids follow the order the tiers are put above.
     */
    val ids: List<String> get() = targets.keys.toList()

    fun targetFor(id: String): Target? = targets[id]

    private val _unlocks = MutableSharedFlow<String>(extraBufferCapacity = 16)
    /** 新达成的成就 id。 */
    val unlocks: SharedFlow<String> = _unlocks

    /** 按各项统计的当前值算出全部成就；新达成的记下时间并发出。 */
    fun evaluate(metrics: Map<Target.Metric, Long>, now: Long = System.currentTimeMillis()): List<Snapshot> =
        targets.map { (id, target) ->
            val current = metrics[target.metric] ?: 0L
            // A stored time wins, so an achievement is never unlocked or emitted twice.
            var unlockedAt = ServiceContainer.prefs.achievementUnlockedAt(id)
            if (unlockedAt == null && current >= target.target) {
                unlockedAt = now
                ServiceContainer.prefs.setAchievementUnlockedAt(id, now)
                // The time is saved before emitting, so the unlock stays recorded even if a full
                // buffer drops the event.
                _unlocks.tryEmit(id)
            }
            Snapshot(id, target, current, unlockedAt)
        }
}
