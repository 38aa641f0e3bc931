/*
 * Wraps ChatViewModel.regenerate as a plain no-argument callback.
 */
package com.selvoria.app.ui.screens.chat

internal class ChatScreenRegenerateAction(
    private val viewModel: ChatViewModel,
) : () -> Unit {
    override fun invoke() {
                    viewModel.regenerate()
    }
}
