package com.selvoria.app.data.model

import com.google.gson.annotations.SerializedName

/** A progress (thinking) card shown under a message; its [id] keys its expanded state. */
data class ThinkingCard(
    val id: String = "",
    @SerializedName("is_agent") val isAgent: Boolean = false,
)
