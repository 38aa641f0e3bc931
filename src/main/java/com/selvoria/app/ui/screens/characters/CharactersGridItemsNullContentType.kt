/*
 * Gives every item the same null content type, whatever the item.
 */
package com.selvoria.app.ui.screens.characters

object CharactersGridItemsNullContentType : Function1<Any?, Nothing?> {
    override fun invoke(item: Any?): Nothing? = null
}
