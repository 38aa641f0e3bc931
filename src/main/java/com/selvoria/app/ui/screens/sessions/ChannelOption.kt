/*
 * Pairs a display label with a value that may be null.
 */
package com.selvoria.app.ui.screens.sessions

data class ChannelOption(
    val label: String,
    val value: String?
)
