/*
 * Marks a message as pending deletion by storing it in shared Compose state; nothing is deleted
 * here.
 */
package com.selvoria.app.ui.screens.chat

import androidx.compose.runtime.MutableState
import com.selvoria.app.data.model.Message

class DeleteMessageAction(
    private val msg: Message,
    private val deletingMessage: MutableState<Message?>
) : () -> Unit {
    override fun invoke() {
        deletingMessage.value = msg
    }
}
