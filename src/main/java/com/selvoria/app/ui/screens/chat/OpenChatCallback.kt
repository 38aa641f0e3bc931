/*
 * Forwards the given id unchanged to the wrapped onOpenChat function.
 */
package com.selvoria.app.ui.screens.chat

class OpenChatCallback(private val onOpenChat: (String) -> Unit) : (String) -> Unit {
    override fun invoke(id: String) {
        onOpenChat(id)
    }
}
