package com.selvoria.app.data.model

import com.google.gson.annotations.SerializedName

/** A login token of the account; only its hash is known to the app, and it is the list key. */
data class LoginToken(
    @SerializedName("token_hash") val tokenHash: String = "",
    val prefix: String? = null,
    val username: String? = null,
    @SerializedName("created_at") val createdAt: String? = null,
    @SerializedName("expires_at") val expiresAt: String? = null,
    val ip: String? = null,
)
