/*
 * Maps a list index to its element's key via the key function.
 */
package com.selvoria.app.ui.screens.characters

class CharactersListItemsKey(
    private val key: (Any?) -> Any,
    private val items: List<Any?>,
) : Function1<Int, Any> {
    override fun invoke(index: Int): Any = key(items[index])
}
