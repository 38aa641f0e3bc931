/*
 * Shared function object giving every list item a null content type.
 */
package com.selvoria.app.ui.screens.chat

object DefaultContentType : (Any?) -> Nothing? {
    override fun invoke(item: Any?): Nothing? = null
}
