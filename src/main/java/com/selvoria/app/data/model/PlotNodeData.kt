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
    @SerializedName("parent_id") val parentId: String? = null,
    val title: String? = null,
    @SerializedName("activity_type") val activityType: String? = null,
    val location: String? = null,
    @SerializedName("created_at") val createdAt: String? = null,
)
