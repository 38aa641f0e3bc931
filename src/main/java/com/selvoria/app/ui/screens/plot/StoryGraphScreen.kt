/*
 * Builds the story graph screen and the helpers it relies on. buildTopology derives parent and
 * child maps, the current node and the path to it from the loaded PlotGraphData. The screen
 * rebuilds this topology whenever the graph state changes and passes it to the body, the detail
 * dialog and the summary. Tapping a node stores it in selectedNode, which opens NodeDetailDialog.
 * Continuing from that dialog moves the node into pendingAction, and confirming that request calls
 * switchBranch on the view model. Each dialog is shown only while its remembered holder is
 * non-null or true, so clearing the holder closes the dialog.
 */
package com.selvoria.app.ui.screens.plot

import androidx.annotation.StringRes
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Button
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Surface
import androidx.compose.material3.TabRow
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.material3.TopAppBar
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.State
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.lifecycle.viewmodel.compose.viewModel
import com.google.gson.JsonElement
import com.selvoria.app.R
import com.selvoria.app.data.model.PlotGraphData
import com.selvoria.app.data.model.PlotNodeData
import com.selvoria.app.ui.components.SectionHeader

/** 消息内容的 JSON（字符串，或 {type, text} 片段的数组）→ 纯文本。 */
internal fun JsonElement?.asMessageContent(): String = when {
    // Missing content and JSON null both become an empty string, which callers treat as nothing
    // said.
    this == null || isJsonNull -> ""
    isJsonPrimitive -> asString
    // Array parts may be objects with a text field or bare primitives, and anything else is
    // dropped. For example, ["hi", {"type":"text","text":"there"}, {"type":"image"}] yields
    // "hi\nthere".
    isJsonArray -> asJsonArray.mapNotNull { p ->
        if (p.isJsonObject) p.asJsonObject.get("text")?.takeIf { it.isJsonPrimitive }?.asString else p.takeIf { it.isJsonPrimitive }?.asString
    }.joinToString("\n")
    else -> toString()
}

/** 由边（没有边时由节点的 parentId）得出父子关系；当前节点是图给的，否则是最后一个节点。 */
internal fun buildTopology(graph: PlotGraphData): GraphTopology {
    // Nodes without an id are left out of byId. When ids repeat, toMap keeps the later node.
    val byId = graph.nodes.mapNotNull { n -> n.id?.let { it to n } }.toMap()
    // associateBy keeps the last edge per target, so a node with several incoming edges takes its
    // parent from the last one listed.
    val incoming = graph.edges.filter { it.toNodeId != null }.associateBy { it.toNodeId!! }
    // An incoming edge overrides the node's own parentId. parentId is used only when no edge
    // targets the node.
    val parentOf = byId.mapValues { (id, n) -> incoming[id]?.fromNodeId ?: n.parentId }
    // Groups child ids under their parent in node order. Nodes with a null parent appear only as
    // keys of parentOf.
    val childrenOf = parentOf.entries.filter { it.value != null }.groupBy({ it.value!! }, { it.key })
    // A currentNodeId that is not in byId falls back to the last node in the list. An empty node
    // list gives null.
    val current = graph.currentNodeId?.let(byId::get) ?: graph.nodes.lastOrNull()
    // currentPath starts empty because pathTo is called on the topology itself; the copy below
    // fills it in.
    val topology = GraphTopology(
        graph.nodes, byId, parentOf, childrenOf, graph.choices.mapNotNull { c -> c.id?.let { it to c } }.toMap(),
        incoming, emptyList(), current,
    )
    return topology.copy(currentPath = topology.pathTo(current?.id))
}

/**
 * Unknown or null levels use the normal color, and important and hidden share one color.
 */
internal fun levelColor(level: String?): Color = when (level) {
    "important", "hidden" -> Color(0xFFFB8C00)
    "turning" -> Color(0xFF8E24AA)
    "ending" -> Color(0xFFE53935)
    "advance" -> Color(0xFF43A047)
    else -> Color(0xFF1E88E5)
}

/**
 * Covers the same levels as levelColor, so the label and the color in the detail dialog always
 * agree.
 */
@StringRes
private fun levelLabel(level: String?): Int = when (level) {
    "important", "hidden" -> R.string.story_legend_important
    "turning" -> R.string.story_level_turning
    "ending" -> R.string.story_level_ending
    "advance" -> R.string.story_level_advance
    else -> R.string.story_level_normal
}

/** 剧情图页：图谱与时间线两个视图，节点详情与分支预览，从某节点继续，Mermaid 图。 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun StoryGraphScreen(sessionId: String, onBack: () -> Unit) {
    val vm: StoryGraphViewModel = viewModel()
    val loading = vm.loading.collectAsState()
    val graphData = vm.graphData.collectAsState()
    val error = vm.error.collectAsState()
    val graphView = remember { mutableStateOf(StoryGraphView.Graph) }
    val selectedNode = remember { mutableStateOf<PlotNodeData?>(null) }
    val previewLoading = remember { mutableStateOf(false) }
    val branchPreview = remember { mutableStateOf<List<BranchPreviewMessage>>(emptyList()) }
    val pendingAction = remember { mutableStateOf<Pair<String, PlotNodeData>?>(null) }
    val mermaidText = remember { mutableStateOf("") }
    val showMermaid = remember { mutableStateOf(false) }
    // The topology and the active path set are recomputed only when the graph value changes, not
    // on every recomposition.
    val topology = remember(graphData.value) { buildTopology(graphData.value) }
    val activePathIds = remember(topology) { topology.currentPath.mapNotNull { it.id }.toSet() }
    // Loads once per session id. A new sessionId restarts the effect and loads again.
    LaunchedEffect(sessionId) { vm.loadGraph(sessionId) }

    Scaffold(
        topBar = {
            Column {
                TopAppBar(
                    title = { Text(stringResource(R.string.story_title)) },
                    navigationIcon = { BackIconButton(onBack) },
                    actions = { RefreshGraphButton(vm, sessionId) },
                )
                // The selected tab is the enum ordinal, so the tabs must appear in
                // StoryGraphView's declaration order.
                TabRow(selectedTabIndex = graphView.value.ordinal) { GraphViewTabs(graphView) }
            }
        },
        bottomBar = { MermaidActionBar(vm, sessionId, mermaidText, showMermaid) },
    ) { padding ->
        StoryGraphScreenBody(
            topology, activePathIds, vm, sessionId, loading, graphData, graphView, selectedNode,
            previewLoading, branchPreview, pendingAction, error,
        )(padding)
    }

    // Continuing turns the selection into a switch request and closes the detail dialog in the
    // same step.
    selectedNode.value?.let { node ->
        NodeDetailDialog(
            node, topology, activePathIds, previewLoading.value, branchPreview.value,
            onContinue = { pendingAction.value = "switch" to node; selectedNode.value = null },
            onDismiss = { selectedNode.value = null },
        )
    }
    // pendingAction pairs an action name with its node. Any name other than "rollback" is handled
    // as a branch switch.
    pendingAction.value?.let { (action, node) ->
        val rollback = action == "rollback"
        val title = node.title?.ifBlank { null } ?: stringResource(R.string.story_unnamed_node)
        // Clearing pendingAction before calling switchBranch closes the confirmation at once. A
        // node without an id is sent as an empty string.
        AlertDialog(
            onDismissRequest = { pendingAction.value = null },
            title = { Text(stringResource(if (rollback) R.string.story_action_rollback_title else R.string.story_action_switch_title)) },
            text = { Text(stringResource(if (rollback) R.string.story_action_rollback_msg else R.string.story_action_switch_msg, title)) },
            confirmButton = {
                TextButton(onClick = {
                    pendingAction.value = null
                    vm.switchBranch(sessionId, node.id.orEmpty(), if (rollback) R.string.story_rolled_back else R.string.story_switched_branch)
                }) { Text(stringResource(if (rollback) R.string.story_confirm_rollback else R.string.story_confirm_switch)) }
            },
            dismissButton = { TextButton(onClick = { pendingAction.value = null }) { Text(stringResource(R.string.common_cancel)) } },
        )
    }
    // The Mermaid text is read as it stands when the dialog opens. Closing the dialog only flips
    // showMermaid back to false.
    if (showMermaid.value) MermaidDialog(mermaidText.value) { showMermaid.value = false }
}

/** 节点详情：所在分支、等级、活动与地点、用户输入的来历、分支统计与分支消息预览。 */
@Composable
private fun NodeDetailDialog(
    node: PlotNodeData,
    topology: GraphTopology,
    activePathIds: Set<String>,
    loading: Boolean,
    preview: List<BranchPreviewMessage>,
    onContinue: () -> Unit,
    onDismiss: () -> Unit,
) {
    // Shows one node's details and the preview that is passed in. Continuing is left to the caller
    // through onContinue.
    AlertDialog(
        onDismissRequest = onDismiss,
        title = { Text(stringResource(R.string.story_node_detail_title)) },
        text = {
            Column(modifier = Modifier.verticalScroll(rememberScrollState()), verticalArrangement = Arrangement.spacedBy(6.dp)) {
                Text(node.title?.ifBlank { null } ?: stringResource(R.string.story_unnamed_node), fontWeight = FontWeight.SemiBold)
                Row(verticalAlignment = Alignment.CenterVertically, horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                    // isActive marks only the current node, while isOnActivePath marks every node
                    // from the root down to it.
                    NodeBranchLabel(isActive = node.id == topology.currentNode?.id, isOnActivePath = node.id in activePathIds)
                    val level = topology.levelFor(node)
                    Text(stringResource(levelLabel(level)), color = levelColor(level), fontSize = 11.sp)
                }
                NodeMeta(node)
                // The node count is the length of the path from the root to this node, and the
                // branch count is its number of direct children.
                Text(
                    "${stringResource(R.string.story_stat_nodes)} ${topology.pathTo(node.id).size} · " +
                        "${stringResource(R.string.story_stat_branches)} ${topology.childrenOf[node.id].orEmpty().size}",
                    style = MaterialTheme.typography.labelSmall,
                )
                // Appears only when userTurnFor finds a turn. Any origin other than selected or
                // edited is labeled as manual.
                topology.userTurnFor(node)?.let { turn ->
                    val origin = when (turn.origin) {
                        "selected" -> R.string.story_turn_selected
                        "edited" -> R.string.story_turn_edited
                        else -> R.string.story_turn_manual
                    }
                    Text("${stringResource(R.string.story_user_turn_label)} · ${stringResource(origin)}", style = MaterialTheme.typography.labelMedium)
                    Text(turn.text, style = MaterialTheme.typography.bodySmall)
                    // For an edited turn, the original choice text is shown under the edited text
                    // when it exists.
                    if (turn.origin == "edited") turn.choiceText?.let { Text(stringResource(R.string.story_original_choice, it), style = MaterialTheme.typography.labelSmall) }
                }
                SectionHeader(stringResource(R.string.story_branch_preview))
                // Loading takes precedence, so any earlier preview list stays hidden while a new
                // one loads.
                when {
                    loading -> Text(stringResource(R.string.common_loading))
                    preview.isEmpty() -> Text(stringResource(R.string.story_no_preview))
                    else -> for (m in preview) {
                        // User messages get the reader's label. Other messages show their sender,
                        // or the AI label when the sender is null.
                        val who = if (m.role == "user") stringResource(R.string.story_role_me) else m.sender ?: stringResource(R.string.story_role_ai)
                        Text("$who：${m.content}", style = MaterialTheme.typography.bodySmall)
                    }
                }
            }
        },
        confirmButton = { TextButton(onClick = onContinue) { Text(stringResource(R.string.story_confirm_switch)) } },
        dismissButton = { TextButton(onClick = onDismiss) { Text(stringResource(R.string.common_close)) } },
    )
}

/** 节点的活动与地点（有才显示）。 */
@Composable
internal fun NodeMeta(node: PlotNodeData) {
    // Blank or null activity and location are dropped, and nothing is shown when both are dropped.
    val parts = listOfNotNull(
        node.activityType?.ifBlank { null }?.let { stringResource(R.string.story_activity_label, it) },
        node.location?.ifBlank { null }?.let { stringResource(R.string.story_location_label, it) },
    )
    if (parts.isNotEmpty()) Text(parts.joinToString(" · "), style = MaterialTheme.typography.labelSmall, color = MaterialTheme.colorScheme.onSurfaceVariant)
}

/** 右上角的统计：节点数、分支（叶子）数、当前剧情线长度，以及节点与选项数。 */
@Composable
internal fun ColumnScope.StoryGraphNodeSummary(graph: State<PlotGraphData>) {
    // Builds its own topology from the same state. Leaves are ids in byId with no children, so a
    // single-node graph reports 1 node and 1 branch.
    val topology = remember(graph.value) { buildTopology(graph.value) }
    val leaves = topology.byId.keys.count { topology.childrenOf[it].isNullOrEmpty() }
    Text(
        "${stringResource(R.string.story_stat_nodes)} ${topology.byId.size} · ${stringResource(R.string.story_stat_branches)} $leaves · " +
            "${stringResource(R.string.story_stat_current_line)} ${topology.currentPath.size}",
        style = MaterialTheme.typography.labelSmall,
    )
    NodeStatsLabel(graph)
}

@Composable
internal fun StoryGraphLegend() {
    // The colors come from levelColor, so the legend dots match the node fills drawn in the graph.
    for ((level, label) in listOf("normal" to R.string.story_legend_normal, "important" to R.string.story_legend_important,
        "turning" to R.string.story_legend_turning, "ending" to R.string.story_legend_ending)) {
        Text("● " + stringResource(label), color = levelColor(level), style = MaterialTheme.typography.labelSmall)
    }
}

/** 底栏：打开 Mermaid 图。 */
@Composable
internal fun BottomActionBar(onClick: () -> Unit) {
    // The tonal elevation sets the bar apart from the content above; the button is pushed to the
    // end of the row.
    Surface(tonalElevation = 3.dp) {
        Row(modifier = Modifier.fillMaxWidth().padding(horizontal = 16.dp, vertical = 8.dp), horizontalArrangement = Arrangement.End) {
            Button(onClick = onClick) { Text(stringResource(R.string.story_mermaid_graph)) }
        }
    }
}
