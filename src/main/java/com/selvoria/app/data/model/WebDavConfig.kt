package com.selvoria.app.data.model

import com.google.gson.annotations.SerializedName

/** The saved WebDAV backup settings, which the settings form starts from. */
data class WebDavConfig(
    val enabled: Boolean = false,
    val url: String = "",
    val username: String = "",
    val password: String = "",
    @SerializedName("encryption_password") val encryptionPassword: String = "",
)
