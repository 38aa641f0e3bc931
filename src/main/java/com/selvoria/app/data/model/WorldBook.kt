package com.selvoria.app.data.model

import com.google.gson.annotations.SerializedName

/**
 * A world book. [characterIds] lists the characters it is bound to; it may hold character names
 * too, which the detail screen also matches.
 */
data class WorldBook(
    @SerializedName("character_ids") val characterIds: List<String>? = null,
)
