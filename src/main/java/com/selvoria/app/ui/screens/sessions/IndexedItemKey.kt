/*
 * Turns a per-item key function into one that takes an index, applying it to items[index]; the key
 * is non-null.
 */
package com.selvoria.app.ui.screens.sessions

private class IndexedItemKey<T>(
    private val key: (T) -> Any,
    private val items: List<T>,
) : (Int) -> Any {
    companion object {
        operator fun <T> invoke(key: (T) -> Any, items: List<T>): (Int) -> Any =
            IndexedItemKey(key, items)
    }

    override fun invoke(index: Int): Any = key(items[index])
}
