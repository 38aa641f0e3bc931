package com.selvoria.app.data.model

import com.google.gson.annotations.SerializedName

/** A message channel: where the app's replies go out and messages come in ([type], e.g. webhook; [transport], e.g. http). */
data class Channel(
    val id: String? = null,
    val name: String = "",
    val type: String = "",
    val transport: String = "",
    val description: String? = null,
    val enabled: Boolean = true,
    val builtin: Boolean = false,
    @SerializedName("created_at") val createdAt: String? = null,
)
