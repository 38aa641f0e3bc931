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

@Composable
internal fun GraphViewTabs(graphView: MutableState<StoryGraphView>) {
    // remember has no keys, so this lambda keeps the graphView passed on first composition.
    val onGraphClick: () -> Unit = remember {
        { graphView.value = StoryGraphView.Graph }
    }
    // The tab label is the enum constant's name, so renaming a constant changes the visible text.
    Tab(
        selected = graphView.value == StoryGraphView.Graph,
        onClick = onGraphClick,
        text = { Text(StoryGraphView.Graph.name) },
        icon = { Icon(Icons.Default.Share, contentDescription = null) },
    )
    val onTimelineClick: () -> Unit = remember {
        { graphView.value = StoryGraphView.Timeline }
    }
    Tab(
        selected = graphView.value == StoryGraphView.Timeline,
        onClick = onTimelineClick,
        text = { Text(StoryGraphView.Timeline.name) },
        icon = { Icon(Icons.Default.DateRange, contentDescription = null) },
    )
}
