/*
 * Maps a lazy-list index to the key that key computes for that message.
 */
package com.selvoria.app.ui.screens.chat

import com.selvoria.app.data.model.Message

internal class ModernSearchItemsKey(
    private val key: (Message) -> Any,
    private val items: List<Message>,
) : (Int) -> Any {
    override fun invoke(index: Int): Any = key(items[index])
}
