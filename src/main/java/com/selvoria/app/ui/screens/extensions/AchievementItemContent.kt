/*
 * Supplies each achievement grid cell: looks up the snapshot at the given index and draws it as a
 * card, compact whenever the shared view mode is 2x2.
 */
package com.selvoria.app.ui.screens.extensions

import androidx.compose.foundation.lazy.grid.LazyGridItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import com.selvoria.app.data.local.AchievementManager

// Renders one achievement card, using the compact layout in 2x2 grid mode.
internal class AchievementItemContent(
    private val items: List<AchievementManager.Snapshot>,
    private val viewMode: MutableState<AchievementViewMode>,
) : @Composable (LazyGridItemScope, Int) -> Unit {
    @Composable
    override fun invoke(scope: LazyGridItemScope, index: Int) {
        // An index outside items throws.
        val snapshot = items[index]
        // Reading viewMode.value during composition makes a mode change recompose this card.
        AchievementGridCard(
            snapshot = snapshot,
            compactGrid = viewMode.value ==
                AchievementViewMode.GRID_2X2,
        )
    }
}
