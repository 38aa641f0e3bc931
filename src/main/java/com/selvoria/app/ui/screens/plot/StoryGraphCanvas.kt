/*
 * Lays out a story graph as a tree and draws it. graphLayout turns a GraphTopology into dp
 * positions for each node. StoryGraphCanvas then draws parent-to-child lines on a Canvas beneath
 * clickable node boxes placed at those same positions. The layout is remembered per topology and
 * shared by the lines and the boxes, so they always line up. Each node's fill comes from its
 * level, while membership in activePathIds and the current node id decide the primary color and
 * the thicker border.
 */
package com.selvoria.app.ui.screens.plot

import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.Canvas
import androidx.compose.foundation.clickable
import androidx.compose.foundation.horizontalScroll
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.offset
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import com.selvoria.app.R
import com.selvoria.app.data.model.PlotGraphData
import com.selvoria.app.data.model.PlotNodeData
import com.selvoria.app.ui.components.EmptyState

/**
 * Node box size in dp. Each line starts at the bottom center of the parent box and ends at the top
 * center of the child box.
 */
private const val NODE_W = 120f
private const val NODE_H = 52f
/**
 * Spacing per column and per depth level in dp. Both are larger than a node box, which leaves gaps
 * of 20 dp horizontally and 44 dp vertically.
 */
private const val COL_W = 140f
private const val ROW_H = 96f

/** 树形排版：叶子依次占列，父节点居于子节点中间，深度决定行（单位 dp）。 */
internal fun graphLayout(topology: GraphTopology): GraphLayout {
    // columns maps each node id to a column index, which may be fractional for parents. depths
    // maps each id to its tree depth.
    val columns = HashMap<String, Float>()
    val depths = HashMap<String, Int>()
    var nextColumn = 0
    // Returns a node's column: a leaf takes the next free column and a parent takes the mean of
    // its children's columns. For example, a root with leaf children A and B gives A column 0, B
    // column 1 and the root 0.5.
    fun place(id: String, depth: Int): Float {
        // A node that is already placed keeps its first column and depth, so a node reached twice
        // is laid out only once.
        columns[id]?.let { return it }
        depths[id] = depth
        // 先占位，父链成环时不再递归。
        columns[id] = nextColumn.toFloat()
        // Children already present in columns are skipped. This stops cycles and keeps a node from
        // being placed under a second parent.
        val kids = topology.childrenOf[id].orEmpty().filter { it !in columns }
        // When every child was filtered out, the node counts as a leaf and takes a column of its
        // own.
        val x = if (kids.isEmpty()) (nextColumn++).toFloat() else kids.map { place(it, depth + 1) }.average().toFloat()
        columns[id] = x
        return x
    }
    // 父节点不在图里的是根；环上剩下的节点也各自当根。
    topology.sortedNodes.mapNotNull { it.id }.filter { topology.parentOf[it]?.let(topology.byId::containsKey) != true }.forEach { place(it, 0) }
    // Second pass: any node still unplaced can only lie on a parent loop. The first such node
    // visited becomes a root at depth 0.
    topology.sortedNodes.mapNotNull { it.id }.forEach { place(it, 0) }
    // Converts columns and depths to dp offsets. For example, column 0.5 at depth 2 becomes (70,
    // 192).
    val positions = columns.mapValues { (id, x) -> x * COL_W to depths.getValue(id) * ROW_H }
    // Adds one node size to the farthest origin so the last box fits. With no positions at all the
    // size is just NODE_W by NODE_H.
    return GraphLayout(
        positions = positions,
        totalWidth = (positions.values.maxOfOrNull { it.first } ?: 0f) + NODE_W,
        totalHeight = (positions.values.maxOfOrNull { it.second } ?: 0f) + NODE_H,
    )
}

/** 剧情图：节点按等级着色，当前剧情线上的节点与连线用主色，当前节点边框加粗。 */
@Composable
internal fun StoryGraphCanvas(
    graph: PlotGraphData,
    topology: GraphTopology,
    activePathIds: Set<String>,
    onNodeTap: (PlotNodeData) -> Unit,
    modifier: Modifier = Modifier,
) {
    // With no nodes, the empty state replaces the whole view and nothing else is composed.
    if (graph.nodes.isEmpty()) {
        EmptyState(stringResource(R.string.story_empty_nodes), stringResource(R.string.story_empty_nodes_hint), modifier)
        return
    }
    val layout = remember(topology) { graphLayout(topology) }
    val primary = MaterialTheme.colorScheme.primary
    val outline = MaterialTheme.colorScheme.outlineVariant
    // Scrolls on both axes because the layout can be wider and taller than the screen.
    Box(modifier = modifier.horizontalScroll(rememberScrollState()).verticalScroll(rememberScrollState())) {
        // Has the same size as the Canvas, so the offset node boxes and the lines share one
        // coordinate space inside the 16 dp padding.
        Box(modifier = Modifier.padding(16.dp).size(layout.totalWidth.dp, layout.totalHeight.dp)) {
            Canvas(modifier = Modifier.size(layout.totalWidth.dp, layout.totalHeight.dp)) {
                // Draws one line per node that has a parent. Roots, and parents without a
                // position, are skipped.
                for ((id, parent) in topology.parentOf) {
                    val from = layout.positions[parent ?: continue] ?: continue
                    val to = layout.positions[id] ?: continue
                    // A line is highlighted only when both of its ends lie on the current path.
                    val onPath = id in activePathIds && parent in activePathIds
                    drawLine(
                        if (onPath) primary else outline,
                        Offset((from.first + NODE_W / 2).dp.toPx(), (from.second + NODE_H).dp.toPx()),
                        Offset((to.first + NODE_W / 2).dp.toPx(), to.second.dp.toPx()),
                        strokeWidth = (if (onPath) 3f else 1.5f).dp.toPx(),
                    )
                }
            }
            // Boxes are composed after the Canvas so they sit above the lines. Nodes without a
            // layout position, such as nodes with no id, are skipped.
            for (node in topology.sortedNodes) {
                val (x, y) = layout.positions[node.id] ?: continue
                val color = levelColor(topology.levelFor(node))
                Surface(
                    modifier = Modifier.offset(x.dp, y.dp).size(NODE_W.dp, NODE_H.dp).clickable { onNodeTap(node) },
                    shape = RoundedCornerShape(12.dp),
                    color = color.copy(alpha = 0.18f),
                    border = BorderStroke(
                        if (node.id == topology.currentNode?.id) 3.dp else 1.dp,
                        if (node.id in activePathIds) primary else color,
                    ),
                ) {
                    Box(contentAlignment = Alignment.Center, modifier = Modifier.padding(6.dp)) {
                        Text(
                            node.title?.ifBlank { null } ?: stringResource(R.string.story_unnamed_node),
                            style = MaterialTheme.typography.labelSmall, textAlign = TextAlign.Center,
                            maxLines = 2, overflow = TextOverflow.Ellipsis,
                        )
                    }
                }
            }
        }
    }
}
