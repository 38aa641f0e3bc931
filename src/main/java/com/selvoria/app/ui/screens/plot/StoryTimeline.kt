/*
 * Renders the current story line as a lazy list of node cards from the root to the current node.
 * Each item's key comes from its node id, and its content is built by StoryTimelineItemContent.
 * StoryTimelineNodeBody supplies a card's text, the node's choices and a rollback button that
 * hands the node back to the caller.
 */
package com.selvoria.app.ui.screens.plot

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import com.selvoria.app.R
import com.selvoria.app.data.model.PlotChoiceData
import com.selvoria.app.data.model.PlotGraphData
import com.selvoria.app.data.model.PlotNodeData
import com.selvoria.app.ui.components.EmptyState

/** 时间线：当前剧情线从根到当前节点的节点卡片；[currentNodeId] 的卡片描边。 */
@Composable
internal fun StoryTimeline(
    graph: PlotGraphData,
    currentPath: List<PlotNodeData>,
    currentNodeId: String?,
    onNodeTap: (PlotNodeData) -> Unit,
    onRollback: (PlotNodeData) -> Unit,
    modifier: Modifier = Modifier,
) {
    // An empty path shows the empty state instead of the list.
    if (currentPath.isEmpty()) {
        EmptyState(stringResource(R.string.story_empty_timeline), modifier = modifier)
        return
    }
    LazyColumn(modifier = modifier, contentPadding = PaddingValues(16.dp), verticalArrangement = Arrangement.spacedBy(12.dp)) {
        // Keys come from node ids, and a node without an id is keyed by an empty string.
        items(
            currentPath.size,
            key = StoryTimelineKey({ (it as PlotNodeData).id.orEmpty() }, currentPath),
            contentType = StoryTimelineContentType(StoryTimelineNullContentType, currentPath),
        ) { i -> StoryTimelineItemContent(currentPath, graph, currentNodeId, onNodeTap, onRollback)(this, i) }
    }
}

/** 时间线卡片的内容：标题、活动与地点、用户输入、这个节点的选项、回退按钮。 */
internal fun StoryTimelineNodeBody(
    node: PlotNodeData,
    choices: List<PlotChoiceData>,
    onRollback: (PlotNodeData) -> Unit,
): @Composable ColumnScope.() -> Unit = {
    Text(node.title?.ifBlank { null } ?: stringResource(R.string.story_unnamed_node), fontWeight = FontWeight.SemiBold)
    NodeMeta(node)
    val said = node.userMessage.asMessageContent()
    if (said.isNotBlank()) {
        // Blank messages are skipped; longer ones are cut to three lines with an ellipsis.
        Text("${stringResource(R.string.story_role_me)}：$said", style = MaterialTheme.typography.bodySmall, maxLines = 3, overflow = TextOverflow.Ellipsis)
    }
    for (c in choices) Text("• ${c.text.orEmpty()}", style = MaterialTheme.typography.bodySmall)
    TextButton(onClick = { onRollback(node) }) { Text(stringResource(R.string.story_rollback_to_here)) }
}
