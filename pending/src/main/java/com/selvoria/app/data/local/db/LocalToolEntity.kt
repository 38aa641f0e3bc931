package com.selvoria.app.data.local.db

/**
 * JSON fields stay unparsed strings; tools default to enabled, non-builtin.
 */
data class LocalToolEntity(
    val id: String,
    val name: String,
    val description: String? = null,
    val enabled: Boolean = true,
    val parametersJson: String? = null,
    val implementationJson: String? = null,
    val builtin: Boolean = false,
    val createdAt: String,
)
