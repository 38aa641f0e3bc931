/*
 * Turns a content-type function over items into the index-based form that lazy lists take.
 */
package com.selvoria.app.ui.screens.extensions

internal class ItemContentType(private val contentType: (Any?) -> Any?, private val items: List<Any?>) : (Int) -> Any? {
    override fun invoke(index: Int): Any? = contentType(items[index])
}
