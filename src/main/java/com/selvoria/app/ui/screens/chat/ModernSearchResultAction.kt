/*
 * Click handler for one search result: it passes message to onResultClick first, then calls
 * onDismiss.
 */
package com.selvoria.app.ui.screens.chat

import com.selvoria.app.data.model.Message

internal class ModernSearchResultAction(
    private val onResultClick: (Message) -> Unit,
    private val message: Message,
    private val onDismiss: () -> Unit,
) : () -> Unit {
    override fun invoke() {
        onResultClick(message)
        onDismiss()
    }
}
