/*
 * Reads a message's display text fresh on every call, not just once.
 */
package com.selvoria.app.ui.screens.chat

import com.selvoria.app.data.model.Message

class DisplayContentProvider(private val msg: Message) : () -> String {
    override fun invoke(): String = msg.displayContent
}
