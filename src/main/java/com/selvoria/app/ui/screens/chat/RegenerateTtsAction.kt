/*
 * Passes its captured message to the view model's regenerateMessageTts each time it is called.
 */
package com.selvoria.app.ui.screens.chat

import com.selvoria.app.data.model.Message

class RegenerateTtsAction(
    private val viewModel: ChatViewModel,
    private val msg: Message
) : () -> Unit {
    override fun invoke() {
        viewModel.regenerateMessageTts(msg)
    }
}
