/*
 * Gives every item a null content type, so all items share one.
 */
package com.selvoria.app.ui.screens.chat

internal object ModernFavoritesDialogNoContentType : (Any?) -> Any? {
    override fun invoke(item: Any?): Any? = null
}
