package com.selvoria.app.data.model

import com.google.gson.annotations.SerializedName

/** Body of a create-session call; [creator] is left out when the user has no name. */
data class CreateSessionRequest(
    val name: String,
    val type: String,
    val creator: String? = null,
    @SerializedName("character_id") val characterId: String? = null,
)
