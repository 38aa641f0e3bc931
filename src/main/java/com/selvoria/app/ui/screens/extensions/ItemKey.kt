/*
 * Maps a list position to the key that the key function gives for that item.
 */
package com.selvoria.app.ui.screens.extensions

internal class ItemKey(private val key: (Any?) -> Any, private val items: List<Any?>) : (Int) -> Any {
    override fun invoke(index: Int): Any = key(items[index])
}
