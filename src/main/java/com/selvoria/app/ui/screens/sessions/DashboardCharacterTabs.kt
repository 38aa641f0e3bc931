/*
 * Renders one Material3 tab per title. The selected index lives in the caller's MutableIntState,
 * and clicking tab n writes n to it. Because invoke reads that state, the tabs recompose when it
 * changes: the selected title turns bold and the others return to normal.
 */
package com.selvoria.app.ui.screens.sessions

import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Tab
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableIntState
import androidx.compose.ui.text.font.FontWeight

internal class DashboardCharacterTabs(
    private val tabs: List<String>,
    private val selectedTab: MutableIntState,
) : @Composable () -> Unit {
    @Composable
    override fun invoke() {
        // A tab is matched by its index, not its title, so duplicate titles can still be selected
        // separately.
        tabs.forEachIndexed { index, title ->
            Tab(
                selected = selectedTab.intValue == index,
                onClick = { selectedTab.intValue = index },
                text = {
                    Text(
                        text = title,
                        style = MaterialTheme.typography.labelLarge,
                        fontWeight = if (selectedTab.intValue == index) FontWeight.Bold else FontWeight.Normal,
                    )
                },
            )
        }
    }
}
