package com.selvoria.app.ui.screens.chat

/**
 * Computes the key on each call. An index outside 0 until items.size throws
 * IndexOutOfBoundsException. The workspace list uses it typed ([WorkspaceFile] → path).
 */
class ItemKeyLookup<T, K>(private val key: (T) -> K, private val items: List<T>) : (Int) -> K {
    override fun invoke(index: Int): K = key(items[index])
}
