/*
 * Keeps plot nodes in a LinkedHashMap keyed by id and writes the whole list to a JSON file on
 * every add. All methods synchronise on the manager, and one shared instance serves the app.
 */
package com.selvoria.app.data.local.ai

import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import java.io.File
import java.time.Instant

/** 剧情图的一个节点：一段剧情（场景、地点、活动）与走到这里的消息。 */
data class PlotNode(
    val id: String = "",
    val sessionId: String = "",
    val parentId: String? = null,
    val title: String = "",
    val level: String = "normal",
    val activityType: String = "",
    val location: String = "",
    val scene: Map<String, Any> = emptyMap(),
    val messages: List<Map<String, String?>> = emptyList(),
    val createdAt: String = "",
)

/**
 * 本地剧情图：所有会话的节点存在 filesDir/plot_graph.json（应用启动时 [attach]），节点按加入顺序排列，
 * 每个会话最后加入的是当前节点。
 */
class PlotGraphManager {
    private val gson = Gson()
    /**
     * Insertion order decides which node counts as a session's latest.
     */
    private val nodes = LinkedHashMap<String, PlotNode>()
    private var file: File? = null

    @Synchronized
    fun attach(dir: File) {
        file = File(dir, "plot_graph.json")
        nodes.clear()
        // A missing or unparseable file leaves the graph empty instead of failing.
        file?.takeIf { it.exists() }?.let { f ->
            runCatching { gson.fromJson<List<PlotNode>>(f.readText(), object : TypeToken<List<PlotNode>>() {}.type) }
                .getOrNull()?.forEach { nodes[it.id] = it }
        }
    }

    @Synchronized
    fun addNode(node: PlotNode): PlotNode {
        val stored = node.copy(createdAt = node.createdAt.ifBlank { Instant.now().toString() })
        // Removing before re-inserting moves an existing id to the end, so re-adding a node makes
        // it the latest.
        nodes.remove(stored.id)
        nodes[stored.id] = stored
        // Before attach, file is null and nodes stay in memory only.
        file?.writeText(gson.toJson(nodes.values.toList()))
        return stored
    }

    @Synchronized
    fun nodes(sessionId: String): List<PlotNode> = nodes.values.filter { it.sessionId == sessionId }

    @Synchronized
    fun getLatestNode(sessionId: String): PlotNode? = nodes.values.lastOrNull { it.sessionId == sessionId }

    /** 从根走到 [nodeId] 的全部消息（role/content），用来把会话换成这条分支。 */
    @Synchronized
    fun materializePath(nodeId: String): List<Map<String, String?>> {
        // Follows parentId links to the root, stopping at a missing parent, then reverses. For C →
        // B → A the messages come out as A's, then B's, then C's.
        val path = generateSequence(nodes[nodeId]) { it.parentId?.let(nodes::get) }.toList().asReversed()
        if (path.isEmpty()) throw IllegalArgumentException("剧情节点不存在：$nodeId")
        return path.flatMap { it.messages }
    }
}

val globalPlotGraphManager = PlotGraphManager()
