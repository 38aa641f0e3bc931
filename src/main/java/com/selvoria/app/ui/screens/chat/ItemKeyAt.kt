/*
 * Adapts a per-item key function to index lookup through items[index].
 */
package com.selvoria.app.ui.screens.chat

class ItemKeyAt(
    private val itemKey: (Any?) -> Any,
    private val items: List<Any?>,
) : (Int) -> Any {
    override fun invoke(index: Int): Any = itemKey(items[index])
}
