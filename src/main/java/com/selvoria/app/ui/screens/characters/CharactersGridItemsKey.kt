/*
 * Key function for a lazy grid that maps an index to key(items[index]).
 */
package com.selvoria.app.ui.screens.characters

class CharactersGridItemsKey(
    private val key: (Any) -> Any,
    private val items: List<Any>
) : (Int) -> Any {

    override fun invoke(index: Int): Any = key(items[index])
}
