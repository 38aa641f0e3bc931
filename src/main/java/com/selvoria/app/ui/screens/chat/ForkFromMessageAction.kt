/*
 * Forks from this message through the view model, handing it a callback that forwards an id to
 * onOpenChat.
 */
package com.selvoria.app.ui.screens.chat

import com.selvoria.app.data.model.Message

class ForkFromMessageAction(
    private val msg: Message,
    private val viewModel: ChatViewModel,
    private val onOpenChat: (String) -> Unit
) : () -> Unit {
    override fun invoke() {
        // A message with a null id makes this action do nothing.
        msg.id?.let { msgId -> viewModel.forkFromMessage(msgId, OpenChatCallback(onOpenChat)) }
    }
}
