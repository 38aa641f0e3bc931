/*
 * Tracks current against target, and counts as unlocked whenever unlockedAt is non-null.
 */
package com.selvoria.app.ui.screens.sessions

import kotlin.ranges.coerceIn

data class DashboardAchievement(
    val id: String,
    val current: Long,
    val target: Long,
    val unlockedAt: Long?
) {
    val isUnlocked: Boolean
        get() = unlockedAt != null

    val progress: Float
        get() = if (target <= 0L) 0f else (current.toFloat() / target).coerceIn(0f, 1f)
}
