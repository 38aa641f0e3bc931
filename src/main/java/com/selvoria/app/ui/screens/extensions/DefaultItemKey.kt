/*
 * Item key function that ignores its argument and always returns null.
 */
package com.selvoria.app.ui.screens.extensions

internal object DefaultItemKey : (Any?) -> Nothing? {
    override fun invoke(item: Any?): Nothing? = null
}
