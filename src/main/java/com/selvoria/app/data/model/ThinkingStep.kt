package com.selvoria.app.data.model

import com.google.gson.annotations.SerializedName

/**
 * One step of a progress card. [step] is its kind ("knowledge", "image", "file", "tool", "done"),
 * [status] "running", "done" or "error". A tool step keeps the call's arguments and its whole
 * result as JSON for the step detail dialog; [thinkingContent] is the model's reasoning before it.
 */
data class ThinkingStep(
    val step: String = "",
    val title: String = "",
    val status: String = "",
    val detail: String? = null,
    @SerializedName("thinking_content") val thinkingContent: String? = null,
    @SerializedName("arguments_json") val argumentsJson: String? = null,
    @SerializedName("full_result_json") val fullResultJson: String? = null,
)
