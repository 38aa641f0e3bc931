package com.selvoria.app.data.model

/** The backend's answer to a login: the bearer token for later calls. */
data class LoginResponse(
    val token: String = "",
    val username: String? = null,
)
