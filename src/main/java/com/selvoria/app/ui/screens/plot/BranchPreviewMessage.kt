/*
 * Holds one message's role, optional sender and content text.
 */
package com.selvoria.app.ui.screens.plot

internal data class BranchPreviewMessage(
    val role: String,
    val sender: String?,
    val content: String
)
