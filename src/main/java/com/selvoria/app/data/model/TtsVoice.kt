package com.selvoria.app.data.model

/** A voice of a speech model; the preview falls back to the first voice's [id]. */
data class TtsVoice(
    val id: String = "",
)
