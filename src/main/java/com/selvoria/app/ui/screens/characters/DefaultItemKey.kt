package com.selvoria.app.ui.screens.characters

object DefaultItemKey : (Any?) -> Any? {

    /**
     * Returns null for every item, whatever is passed in.
     */
    override fun invoke(item: Any?): Any? = null
}
