/*
 * Shows a small, muted caption with the graph's node and choice counts, formatted into a localized
 * string.
 */
package com.selvoria.app.ui.screens.plot

import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import androidx.compose.ui.res.stringResource
import com.selvoria.app.R
import com.selvoria.app.data.model.PlotGraphData

@Composable
internal fun ColumnScope.NodeStatsLabel(graphData: State<PlotGraphData>) {
    // Reading graphData.value during composition makes this label recompose when the graph state
    // changes. For 5 nodes and 3 choices, the string gets 5 and then 3 as arguments.
    val nodes = graphData.value.nodes.size
    val choices = graphData.value.choices.size
    Text(
        text = stringResource(R.string.story_node_stats, nodes, choices),
        color = MaterialTheme.colorScheme.onSurfaceVariant,
        style = MaterialTheme.typography.labelSmall,
    )
}
