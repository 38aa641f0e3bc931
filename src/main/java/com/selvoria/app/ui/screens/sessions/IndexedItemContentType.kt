/*
 * Turns a per-item content-type function into one that takes an index, applying it to
 * items[index]; an out-of-range index throws.
 */
package com.selvoria.app.ui.screens.sessions

private class IndexedItemContentType<T>(
    private val contentType: (T) -> Any?,
    private val items: List<T>,
) : (Int) -> Any? {
    companion object {
        operator fun <T> invoke(contentType: (T) -> Any?, items: List<T>): (Int) -> Any? =
            IndexedItemContentType(contentType, items)
    }

    override fun invoke(index: Int): Any? = contentType(items[index])
}
