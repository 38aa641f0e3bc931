/*
 * Renders one plot node of a lazy timeline as a card, looked up by index in items. A card whose id
 * matches selectedNodeId gets a primary-colored border, and tapping it reports the node to
 * onNodeClick. The node's own choices, picked from graphData by nodeId, go with onRollback to
 * StoryTimelineNodeBody as the card's content.
 */
package com.selvoria.app.ui.screens.plot

import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.MaterialTheme
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

import com.selvoria.app.data.model.PlotGraphData
import com.selvoria.app.data.model.PlotNodeData
import com.selvoria.app.ui.components.GlassCard

class StoryTimelineItemContent(
        private val items: List<PlotNodeData>,
        private val graphData: PlotGraphData,
        private val selectedNodeId: String?,
        private val onNodeClick: (PlotNodeData) -> Unit,
        private val onRollback: (PlotNodeData) -> Unit,
    ) : @Composable (LazyItemScope, Int) -> Unit {
        @Composable
        override fun invoke(scope: LazyItemScope, index: Int) {
            val node = items[index]
            // Scans every graph choice on each call, so the cost per rendered item grows with the
            // choice count; a node with no choices gets an empty list.
            val nodeChoices = graphData.choices.filter { it.nodeId == node.id }
            val isSelected = node.id == selectedNodeId
            GlassCard(
                modifier =
                    Modifier.fillMaxWidth()
                        .then(
                            if (isSelected) {
                                // The border shape uses the same 16dp radius as cornerRadius, so
                                // the outline follows the card's corners.
                                Modifier.border(
                                    1.dp,
                                    MaterialTheme.colorScheme.primary,
                                    RoundedCornerShape(16.dp),
                                )
                            } else {
                                Modifier
                            }
                        )
                        .clickable(onClick = remember(onNodeClick, node) { { onNodeClick(node) } }),
                cornerRadius = 16,
                content = StoryTimelineNodeBody(node, nodeChoices, onRollback),
            )
        }
    }
