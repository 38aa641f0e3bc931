package com.selvoria.app.data.model

import com.google.gson.annotations.SerializedName

/**
 * A model of the remote backend's AI configuration (server mode). Image generation calls its
 * endpoint directly, so the base URL, model id and key travel with it.
 */
data class AiModel(
    val id: String? = null,
    @SerializedName("display_name") val displayName: String = "",
    @SerializedName("base_url") val baseUrl: String? = null,
    val model: String? = null,
    @SerializedName("api_key") val apiKey: String? = null,
    /** Higher runs first in the remote queue; null counts as 0. */
    val priority: Int? = null,
)
