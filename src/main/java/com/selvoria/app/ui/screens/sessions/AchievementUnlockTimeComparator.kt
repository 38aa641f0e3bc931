/*
 * Sorts achievements newest unlock first; a null unlock time counts as 0L and sorts after any
 * positive time.
 */
package com.selvoria.app.ui.screens.sessions

internal class AchievementUnlockTimeComparator : Comparator<DashboardAchievement> {
    override fun compare(a: DashboardAchievement, b: DashboardAchievement): Int =
        compareValues(b.unlockedAt ?: 0L, a.unlockedAt ?: 0L)
}
