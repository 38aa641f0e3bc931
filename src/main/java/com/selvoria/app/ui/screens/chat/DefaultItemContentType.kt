/*
 * Gives every item the same null content type.
 */
package com.selvoria.app.ui.screens.chat

object DefaultItemContentType : (Any?) -> Any? {
    override fun invoke(item: Any?): Any? = null
}
