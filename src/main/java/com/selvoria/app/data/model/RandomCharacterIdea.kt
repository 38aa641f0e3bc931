package com.selvoria.app.data.model

/** A generated idea for a new character; [description] is the prompt for generating it. */
data class RandomCharacterIdea(
    val description: String = "",
)
