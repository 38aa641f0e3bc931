/*
 * Hands the screen a no-argument callback bound to the view model's regeneratePlotChoices.
 */
package com.selvoria.app.ui.screens.chat

internal fun regeneratePlotChoicesAction(
    viewModel: ChatViewModel,
): () -> Unit = viewModel::regeneratePlotChoices
