/*
 * Plot graph access for both modes: the graph, the path to a node, switching the session to a
 * branch, and Mermaid source. Local mode identifies nodes by id alone, while the server paths also
 * take the session id.
 */
package com.selvoria.app.data.repository

import com.selvoria.app.data.local.plotGraph
import com.selvoria.app.data.local.plotMermaid
import com.selvoria.app.data.local.plotPath
import com.selvoria.app.data.local.switchPlotBranch
import com.selvoria.app.data.model.Message
import com.selvoria.app.data.model.PlotGraphData

// 剧情图：本地模式读剧情图管理器，服务器模式走 api/sessions/{id}/plot-graph。

suspend fun UnifiedRepository.plotGraph(sessionId: String): Resource<PlotGraphData> =
    either(onLocal = { plotGraph(sessionId) }, onRemote = { call { plotGraph(sessionId) } })

/** 从根走到 [nodeId] 的消息（分支预览）。 */
suspend fun UnifiedRepository.plotPath(sessionId: String, nodeId: String): Resource<List<Message>> =
    either(onLocal = { plotPath(nodeId) }, onRemote = { call { plotPath(sessionId, nodeId) } })

/** 从某个节点继续：会话的消息换成到该节点的剧情路径。 */
suspend fun UnifiedRepository.switchPlotBranch(sessionId: String, nodeId: String): Resource<Unit> =
    either(onLocal = { switchPlotBranch(sessionId, nodeId) }, onRemote = { call { switchPlotBranch(sessionId, mapOf("node_id" to nodeId)) } })

/**
 * Remote mode reads the "code" field of the reply as a string; if it is missing, the error is
 * thrown inside call and comes back as an Error.
 */
suspend fun UnifiedRepository.plotMermaid(sessionId: String): Resource<String> =
    either(onLocal = { plotMermaid(sessionId) }, onRemote = { call { plotMermaid(sessionId)["code"].asString } })
