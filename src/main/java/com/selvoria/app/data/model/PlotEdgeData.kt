package com.selvoria.app.data.model

import com.google.gson.annotations.SerializedName

/** An edge of the story graph from [fromNodeId] to [toNodeId], entered through the choice [choiceId]. */
data class PlotEdgeData(
    @SerializedName("choice_id") val choiceId: String? = null,
    @SerializedName("from_node_id") val fromNodeId: String? = null,
    @SerializedName("to_node_id") val toNodeId: String? = null,
)
