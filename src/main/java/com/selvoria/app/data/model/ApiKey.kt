package com.selvoria.app.data.model

/** An API key of the backend, as listed on the API keys screen. */
data class ApiKey(
    val id: String? = null,
    val name: String? = null,
)
