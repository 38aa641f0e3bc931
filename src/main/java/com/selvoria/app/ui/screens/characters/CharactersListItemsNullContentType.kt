/*
 * Content-type function that returns null for every item it is given.
 */
package com.selvoria.app.ui.screens.characters

object CharactersListItemsNullContentType : (Any?) -> Any? {

    override fun invoke(item: Any?): Any? = null
}
