/*
 * Turns a per-attachment content-type function into an index-based one over items.
 */
package com.selvoria.app.ui.screens.chat

class AttachmentContentType(
    private val contentType: (Map<String, Any>) -> Any?,
    private val items: List<Map<String, Any>>
) : (Int) -> Any? {
    override fun invoke(index: Int): Any? = contentType(items[index])
}
