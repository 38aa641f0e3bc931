package com.selvoria.app.ui.screens.chat

/**
 * Computes the content type on each call. For items [a, b], index 1 returns contentType(b).
 */
class ItemContentTypeLookup(private val contentType: (Any?) -> Any?, private val items: List<Any?>) : (Int) -> Any? {
    override fun invoke(index: Int): Any? = contentType(items[index])
}
