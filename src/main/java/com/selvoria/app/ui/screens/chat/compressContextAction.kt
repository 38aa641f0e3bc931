/*
 * Hands the screen a no-argument callback bound to the view model's compressContext.
 */
package com.selvoria.app.ui.screens.chat

internal fun compressContextAction(
    viewModel: ChatViewModel,
): () -> Unit = viewModel::compressContext
