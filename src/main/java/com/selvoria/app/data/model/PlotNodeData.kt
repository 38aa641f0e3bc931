package com.selvoria.app.data.model

import com.google.gson.JsonElement
import com.google.gson.annotations.SerializedName

/**
 * A node of the story graph. [userMessage] is the message content of the turn, a string or a
 * list of content parts, so it stays a JSON tree.
 */
data class PlotNodeData(
    val id: String? = null,
    @SerializedName("user_message") val userMessage: JsonElement? = null,
    @SerializedName("selected_choice_id") val selectedChoiceId: String? = null,
    val level: String? = null,
)
