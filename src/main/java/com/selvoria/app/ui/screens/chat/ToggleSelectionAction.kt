/*
 * Toggles this message's selection in the view model by its id.
 */
package com.selvoria.app.ui.screens.chat

import com.selvoria.app.data.model.Message

class ToggleSelectionAction(
    private val msg: Message,
    private val viewModel: ChatViewModel
) : () -> Unit {
    override fun invoke() {
        // A message with a null id is ignored.
        msg.id?.let { msgId -> viewModel.toggleSelection(msgId) }
    }
}
