/*
 * Holds an order, title and content, all defaulted so it can be built without arguments.
 */
package com.selvoria.app.ui.screens.sessions

data class CustomPromptItem(
    val order: Int = 0,
    val title: String = "",
    val content: String = ""
)
