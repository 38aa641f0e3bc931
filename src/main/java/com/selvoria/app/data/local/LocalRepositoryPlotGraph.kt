/*
 * Turns the plot graph manager's nodes for a session into the graph page's data, a Mermaid
 * diagram, a message path and a branch switch. plotGraph is the single source: it sorts nodes by
 * creation time, derives edges from parentId and marks the latest node as current. plotMermaid
 * renders that same structure. switchPlotBranch first replaces the session's messages with the
 * path to the chosen node, then hands that node back to the manager so later turns grow from it.
 */
package com.selvoria.app.data.local

import com.google.gson.JsonPrimitive
import com.selvoria.app.data.local.ai.globalPlotGraphManager
import com.selvoria.app.data.model.Message
import com.selvoria.app.data.model.PlotEdgeData
import com.selvoria.app.data.model.PlotGraphData
import com.selvoria.app.data.model.PlotNodeData
import kotlinx.coroutines.coroutineScope

// 剧情图（ai/PlotGraphManager.kt 的节点）给剧情图页：图数据、分支路径、切换分支与 Mermaid 文本。

/** 节点按创建先后；节点的 userMessage 是它最后一条用户消息。 */
fun LocalRepository.plotGraph(sessionId: String): PlotGraphData {
    val nodes = globalPlotGraphManager.nodes(sessionId).sortedBy { it.createdAt }
    return PlotGraphData(
        nodes = nodes.map { n ->
            PlotNodeData(
                id = n.id, userMessage = n.messages.lastOrNull { it["role"] == "user" }?.get("content")?.let(::JsonPrimitive),
                level = n.level, parentId = n.parentId, title = n.title, activityType = n.activityType,
                location = n.location, createdAt = n.createdAt,
            )
        },
        edges = nodes.filter { it.parentId != null }.map { PlotEdgeData(fromNodeId = it.parentId, toNodeId = it.id) },
        currentNodeId = globalPlotGraphManager.getLatestNode(sessionId)?.id,
    )
}

/** 从根走到 [nodeId] 的消息。 */
fun LocalRepository.plotPath(nodeId: String): List<Message> =
    globalPlotGraphManager.materializePath(nodeId).map { Message(role = it["role"], content = it["content"], sender = it["sender"]) }

/** 会话的消息换成走到 [nodeId] 的剧情路径，该节点成为当前节点，之后的剧情从它接着长。 */
suspend fun LocalRepository.switchPlotBranch(sessionId: String, nodeId: String) {
    coroutineScope { ReplaceMessagesWithPlotPath(nodeId, this@switchPlotBranch, sessionId)(this) }
    // If nodeId isn't among this session's nodes, nothing is handed back, although the messages
    // have already been replaced.
    globalPlotGraphManager.nodes(sessionId).firstOrNull { it.id == nodeId }?.let { globalPlotGraphManager.addNode(it) }
}

/** 剧情图的 Mermaid 流程图文本：节点按等级着色，当前节点加粗边框。 */
fun LocalRepository.plotMermaid(sessionId: String): String {
    val graph = plotGraph(sessionId)
    // Mermaid ids are n0, n1… by position in the sorted list, so titles with spaces or quotes
    // never become ids.
    val ids = graph.nodes.mapIndexed { i, n -> n.id to "n$i" }.toMap()
    return buildString {
        appendLine("graph TD")
        graph.nodes.forEach { n ->
            val label = (n.title?.ifBlank { null } ?: n.id.orEmpty()).replace("\"", "#quot;")
            append("  ${ids[n.id]}[\"$label\"]:::${n.level ?: "normal"}")
            // Only the current node gets a second line with a thicker border. Every other node
            // just gets its line break.
            appendLine(if (n.id == graph.currentNodeId) "\n  style ${ids[n.id]} stroke-width:4px" else "")
        }
        // Edges whose parent isn't among this session's nodes are skipped, so no undefined id is
        // emitted. The child is always present because it is a node of this session.
        graph.edges.forEach { e -> if (ids[e.fromNodeId] != null) appendLine("  ${ids[e.fromNodeId]} --> ${ids[e.toNodeId]}") }
        appendLine("  classDef normal fill:#E3F2FD,stroke:#1E88E5")
        appendLine("  classDef important fill:#FFF3E0,stroke:#FB8C00")
        appendLine("  classDef hidden fill:#FFF3E0,stroke:#FB8C00")
        appendLine("  classDef turning fill:#F3E5F5,stroke:#8E24AA")
        appendLine("  classDef ending fill:#FFEBEE,stroke:#E53935")
    }
}
