/*
 * Sorts achievements by progress in descending order, so the highest progress comes first.
 */
package com.selvoria.app.ui.screens.sessions

internal class AchievementProgressComparator : Comparator<DashboardAchievement> {
    override fun compare(a: DashboardAchievement, b: DashboardAchievement): Int =
        compareValues(b.progress, a.progress)
}
