package com.selvoria.app.data.model

import com.google.gson.annotations.SerializedName

/**
 * A model of the remote backend's AI configuration (server mode). Image generation calls its
 * endpoint directly, so the base URL, model id and key travel with it. In local mode the AI
 * model and AI config screens see the rows of local_ai_models in this shape.
 */
data class AiModel(
    val id: String? = null,
    @SerializedName("display_name") val displayName: String = "",
    @SerializedName("base_url") val baseUrl: String? = null,
    val model: String? = null,
    @SerializedName("api_key") val apiKey: String? = null,
    /** Higher runs first in the remote queue; null counts as 0. */
    val priority: Int? = null,
    val protocol: String? = null,
    /** chat, vision, image_generation, tts, stt, embedding, video; null counts as chat. */
    val purpose: String? = null,
    val enabled: Boolean = true,
    /** The model in use for its purpose. */
    val active: Boolean = false,
    val temperature: Float? = null,
    @SerializedName("max_tokens") val maxTokens: Int? = null,
    @SerializedName("frequency_penalty") val frequencyPenalty: Float? = null,
    @SerializedName("presence_penalty") val presencePenalty: Float? = null,
    @SerializedName("system_prompt") val systemPrompt: String? = null,
)
