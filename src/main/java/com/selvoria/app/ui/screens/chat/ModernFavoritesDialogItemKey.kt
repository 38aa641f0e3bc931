/*
 * Turns an item-based key function into one that takes an index into items.
 */
package com.selvoria.app.ui.screens.chat

internal class ModernFavoritesDialogItemKey(
    private val key: (Any?) -> Any,
    private val items: List<Any?>
) : (Int) -> Any {
    override fun invoke(index: Int): Any = key(items[index])
}
