/*
 * Immutable holder of five counts and an optional active model name, all defaulting to zero or
 * null.
 */
package com.selvoria.app.ui.screens.aiconfig

data class AiConfigStatus(
    val modelCount: Int = 0,
    val connectedAccountCount: Int = 0,
    val apiKeyCount: Int = 0,
    val proxyModelCount: Int = 0,
    val enabledModelCount: Int = 0,
    val activeModelName: String? = null,
)
