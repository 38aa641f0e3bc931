package com.selvoria.app.ui.screens.extensions

// Maps a grid item index to the content type of the item at that index.
class AchievementItemContentType(
    private val contentType: (Any?) -> Any?,
    private val items: List<Any?>,
) : (Int) -> Any? {
    /**
     * Index must lie within items, or the list access throws.
     */
    override fun invoke(index: Int): Any? = contentType(items[index])
}
