package com.selvoria.app.data.model

import com.google.gson.annotations.SerializedName

/**
 * A character. Also the shape that imported character cards are parsed into with Gson, so every
 * field may be missing; [id] is cleared before an imported card is saved as a new character.
 */
data class CharacterPreset(
    val id: String? = null,
    val name: String? = null,
    @SerializedName("display_name") val displayName: String? = null,
    val portrait: String? = null,
)
