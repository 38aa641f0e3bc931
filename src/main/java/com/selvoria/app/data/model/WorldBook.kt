package com.selvoria.app.data.model

import com.google.gson.annotations.SerializedName

/**
 * A world book. [characterIds] lists the characters it is bound to; it may hold character names
 * too, which the detail screen also matches.
 */
data class WorldBook(
    @SerializedName("character_ids") val characterIds: List<String>? = null,
    val id: String? = null,
    val name: String? = null,
    val description: String? = null,
    val enabled: Boolean? = null,
    @SerializedName("created_at") val createdAt: String? = null,
    @SerializedName("updated_at") val updatedAt: String? = null,
)
