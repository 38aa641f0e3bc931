/*
 * Turns a per-attachment key function into an index-based one over items.
 */
package com.selvoria.app.ui.screens.chat

class AttachmentKey(
    private val key: (Map<String, Any>) -> Any,
    private val items: List<Map<String, Any>>
) : (Int) -> Any {
    override fun invoke(index: Int): Any = key(items[index])
}
