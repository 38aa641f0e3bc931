/*
 * Draws two tabs that switch a shared StoryGraphView state between Graph and Timeline. The tab
 * whose value matches the current state shows as selected. A click writes the new value into the
 * state, which recomposes both tabs.
 */
package com.selvoria.app.ui.screens.plot

import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.DateRange
import androidx.compose.material.icons.filled.Share
import androidx.compose.material3.Icon
import androidx.compose.material3.Tab
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import androidx.compose.ui.res.stringResource
import com.selvoria.app.R

@Composable
internal fun GraphViewTabs(graphView: MutableState<StoryGraphView>) {
    // Remembered so the same click lambda instance is reused across recompositions instead of
    // being rebuilt each time.
    val onGraphClick: () -> Unit = remember {
        { graphView.value = StoryGraphView.Graph }
    }
        Tab(
        selected = graphView.value == StoryGraphView.Graph,
        onClick = onGraphClick,
        text = { Text(stringResource(R.string.story_tab_graph)) },
        icon = { Icon(Icons.Default.Share, contentDescription = null) },
    )
    // The icons get null content descriptions because the tab text already labels each tab.
    val onTimelineClick: () -> Unit = remember {
        { graphView.value = StoryGraphView.Timeline }
    }
    Tab(
        selected = graphView.value == StoryGraphView.Timeline,
        onClick = onTimelineClick,
        text = { Text(stringResource(R.string.story_tab_timeline)) },
        icon = { Icon(Icons.Default.DateRange, contentDescription = null) },
    )
}
