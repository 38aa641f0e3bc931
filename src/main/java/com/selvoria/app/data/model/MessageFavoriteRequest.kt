package com.selvoria.app.data.model

import com.google.gson.annotations.SerializedName

/** Adds messages of a session to the favorites; a blank title is sent as null. */
data class MessageFavoriteRequest(
    @SerializedName("message_ids") val messageIds: List<String>,
    val title: String? = null,
)
