package com.selvoria.app.ui.screens.chat

/**
 * Computes the key on each call. An index outside 0 until items.size throws
 * IndexOutOfBoundsException.
 */
class ItemKeyLookup(private val key: (Any?) -> Any?, private val items: List<Any?>) : (Int) -> Any? {
    override fun invoke(index: Int): Any? = key(items[index])
}
