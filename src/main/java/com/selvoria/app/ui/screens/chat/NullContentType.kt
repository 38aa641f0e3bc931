/*
 * A function object that returns null for any item it is given.
 */
package com.selvoria.app.ui.screens.chat

object NullContentType : (Any?) -> Nothing? {
    override fun invoke(item: Any?): Nothing? {
        return null
    }
}
