/*
 * Maps a lazy-list index to the content type of the message at that index.
 */
package com.selvoria.app.ui.screens.chat

import com.selvoria.app.data.model.Message

internal class ModernSearchItemsContentType(
    private val contentType: (Message) -> Any?,
    private val items: List<Message>,
) : (Int) -> Any? {
    override fun invoke(index: Int): Any? = contentType(items[index])
}
