package com.selvoria.app.data.model

import com.google.gson.annotations.SerializedName

/** An edge of the story graph, entered through the choice [choiceId]. */
data class PlotEdgeData(
    @SerializedName("choice_id") val choiceId: String? = null,
)
