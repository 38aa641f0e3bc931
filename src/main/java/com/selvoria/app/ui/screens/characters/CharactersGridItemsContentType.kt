/*
 * Maps a grid index to its element's content type via contentType.
 */
package com.selvoria.app.ui.screens.characters

class CharactersGridItemsContentType(
    private val contentType: (Any?) -> Any?,
    private val items: List<Any?>,
) : Function1<Int, Any?> {
    override fun invoke(index: Int): Any? = contentType(items[index])
}
