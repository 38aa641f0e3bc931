/*
 * Hands the screen a no-argument callback bound to the view model's togglePlotRealTimeSync.
 */
package com.selvoria.app.ui.screens.chat

internal fun togglePlotRealTimeSyncAction(
    viewModel: ChatViewModel,
): () -> Unit = viewModel::togglePlotRealTimeSync
