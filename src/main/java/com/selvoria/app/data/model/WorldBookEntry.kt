package com.selvoria.app.data.model

/** An entry of a world book. */
data class WorldBookEntry(
    val id: String? = null,
)
