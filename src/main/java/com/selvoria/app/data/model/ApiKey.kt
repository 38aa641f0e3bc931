package com.selvoria.app.data.model

import com.google.gson.annotations.SerializedName

/** An API key as listed on the API keys screen; [key] is left out of lists and read with viewKey. */
data class ApiKey(
    val id: String? = null,
    val name: String? = null,
    val key: String? = null,
    @SerializedName("created_at") val createdAt: String? = null,
)
