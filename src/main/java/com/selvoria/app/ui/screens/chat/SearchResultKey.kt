/*
 * Derives an index's key by passing the index and its item to key.
 */
package com.selvoria.app.ui.screens.chat

class SearchResultKey(
    private val key: (Int, Any?) -> Any,
    private val items: List<Any>
) : (Int) -> Any {
    override fun invoke(index: Int): Any = key(index, items[index])
}
