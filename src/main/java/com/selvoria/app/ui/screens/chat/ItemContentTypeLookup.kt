package com.selvoria.app.ui.screens.chat

/**
 * Computes the content type on each call. For items [a, b], index 1 returns contentType(b).
 * The workspace list uses it typed ([WorkspaceFile]).
 */
class ItemContentTypeLookup<T>(private val contentType: (T) -> Any?, private val items: List<T>) : (Int) -> Any? {
    override fun invoke(index: Int): Any? = contentType(items[index])
}
