/*
 * Calls refreshSession on the chat view model for every emission of the shared character-changed
 * flow.
 */
package com.selvoria.app.ui.screens.chat

import com.selvoria.app.ServiceContainer

suspend fun watchCharacterChanges(
    viewModel: ChatViewModel
) {
    ServiceContainer.characterChanged.collect {
        viewModel.refreshSession()
    }
}
