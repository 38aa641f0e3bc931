package com.selvoria.app.data.model

import com.google.gson.annotations.SerializedName

/** A choice offered at the plot node [nodeId]. */
data class PlotChoiceData(
    val id: String? = null,
    @SerializedName("node_id") val nodeId: String? = null,
    val text: String? = null,
    val level: String? = null,
)
