/*
 * Click callback that passes a search result's message id on, and does nothing when that id is
 * null.
 */
package com.selvoria.app.ui.screens.chat

import com.selvoria.app.data.model.Message

internal class MessageSearchResultClick(
    private val onResultClick: (messageId: String) -> Unit,
    private val msg: Message,
) : Function0<Unit> {

    override fun invoke() {
        msg.id?.let(onResultClick)
    }
}
