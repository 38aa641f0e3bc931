/*
 * Hands the screen a no-argument callback bound to the view model's togglePlotMode.
 */
package com.selvoria.app.ui.screens.chat

internal fun togglePlotModeAction(
    viewModel: ChatViewModel,
): () -> Unit = viewModel::togglePlotMode
