/*
 * Marks the screen as initially loading, then starts the view model on the given session.
 */
package com.selvoria.app.ui.screens.chat

fun loadChatSession(
    viewModel: ChatViewModel,
    sessionId: String,
    isInitialLoad: androidx.compose.runtime.MutableState<Boolean>
) {
    isInitialLoad.value = true
    viewModel.init(sessionId)
}
