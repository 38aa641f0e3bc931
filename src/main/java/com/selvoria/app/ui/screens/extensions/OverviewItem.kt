/*
 * Draws the current snapshot list with AchievementOverview and recomposes whenever the state's
 * list changes.
 */
package com.selvoria.app.ui.screens.extensions

import androidx.compose.runtime.Composable
import androidx.compose.runtime.State

import com.selvoria.app.data.local.AchievementManager

@Composable
internal fun OverviewItem(snapshots: State<List<AchievementManager.Snapshot>>) {
    AchievementOverview(snapshots.value)
}
