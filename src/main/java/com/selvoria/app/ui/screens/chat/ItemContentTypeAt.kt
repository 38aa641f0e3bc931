/*
 * Adapts a per-item content-type function to index lookup through items[index].
 */
package com.selvoria.app.ui.screens.chat

class ItemContentTypeAt(
    private val contentType: (Any?) -> Any?,
    private val items: List<Any?>,
) : (Int) -> Any? {
    override fun invoke(index: Int): Any? = contentType(items[index])
}
