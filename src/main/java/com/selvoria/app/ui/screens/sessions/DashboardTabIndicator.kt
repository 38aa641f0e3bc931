/*
 * Draws the secondary indicator under the selected tab. It places the indicator using the
 * TabPosition that the tab row gives for the index in the shared state.
 */
package com.selvoria.app.ui.screens.sessions

import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.TabPosition
import androidx.compose.material3.TabRowDefaults
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableIntState
import androidx.compose.ui.Modifier

internal class DashboardTabIndicator(
    private val selectedTab: MutableIntState,
) : @Composable (List<TabPosition>) -> Unit {
    @Composable
    override fun invoke(tabPositions: List<TabPosition>) {
        // An index at or past the position count draws no indicator. For example, index 3 with
        // three tabs is skipped rather than indexed out of range.
        if (selectedTab.intValue < tabPositions.size) {
            TabRowDefaults.SecondaryIndicator(
                with(TabRowDefaults) { Modifier.tabIndicatorOffset(tabPositions[selectedTab.intValue]) },
                color = MaterialTheme.colorScheme.primary,
            )
        }
    }
}
