/*
 * Hands the screen a no-argument callback bound to the view model's stop.
 */
package com.selvoria.app.ui.screens.chat

internal fun stopChatAction(
    viewModel: ChatViewModel,
): () -> Unit = viewModel::stop
