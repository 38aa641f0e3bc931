package com.selvoria.app.data.model

/** A session's story graph: plot nodes, the choices offered at them and the edges taken. */
data class PlotGraphData(
    val nodes: List<PlotNodeData> = emptyList(),
    val choices: List<PlotChoiceData> = emptyList(),
    val edges: List<PlotEdgeData> = emptyList(),
)
