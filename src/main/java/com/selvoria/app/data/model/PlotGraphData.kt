package com.selvoria.app.data.model

import com.google.gson.annotations.SerializedName

/**
 * A session's story graph: plot nodes (oldest first), the choices offered at them, the edges taken
 * and the node the story stands at now.
 */
data class PlotGraphData(
    val nodes: List<PlotNodeData> = emptyList(),
    val choices: List<PlotChoiceData> = emptyList(),
    val edges: List<PlotEdgeData> = emptyList(),
    @SerializedName("current_node_id") val currentNodeId: String? = null,
)
