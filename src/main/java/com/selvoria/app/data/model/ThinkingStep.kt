package com.selvoria.app.data.model

/**
 * One step of a progress card. [step] is its kind ("knowledge", "image", "file", "done"),
 * [status] "running", "done" or "error".
 */
data class ThinkingStep(
    val step: String = "",
    val title: String = "",
    val status: String = "",
    val detail: String? = null,
)
