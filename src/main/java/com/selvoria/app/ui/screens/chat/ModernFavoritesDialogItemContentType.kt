/*
 * Returns the content type of the item at an index; an out-of-range index throws.
 */
package com.selvoria.app.ui.screens.chat

internal class ModernFavoritesDialogItemContentType(
    private val contentType: (Any?) -> Any?,
    private val items: List<Any?>
) : (Int) -> Any? {
    override fun invoke(index: Int): Any? = contentType(items[index])
}
