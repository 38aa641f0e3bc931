package com.selvoria.app.ui.screens.extensions

// Default content type for list items: always null.
object NullItemContentType : (Any?) -> Any? {
    /**
     * The item is ignored, so every item gets the same content type.
     */
    override fun invoke(item: Any?): Any? = null
}
