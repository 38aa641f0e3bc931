package com.selvoria.app.data.model

import com.google.gson.annotations.SerializedName

/**
 * A progress (thinking) card shown under a message; its [id] keys its expanded state. [status] is
 * "running", "done" or "error"; [steps] are the card's steps in order.
 */
data class ThinkingCard(
    val id: String = "",
    @SerializedName("is_agent") val isAgent: Boolean = false,
    val title: String = "",
    val status: String = "",
    val steps: List<ThinkingStep> = emptyList(),
)
