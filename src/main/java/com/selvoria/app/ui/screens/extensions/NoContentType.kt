/*
 * Content-type function that returns null for every item, whatever its value.
 */
package com.selvoria.app.ui.screens.extensions

internal object NoContentType : (Any?) -> Any? {
    override fun invoke(item: Any?): Any? = null
}
