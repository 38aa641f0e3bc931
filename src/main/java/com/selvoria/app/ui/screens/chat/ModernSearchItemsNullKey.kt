package com.selvoria.app.ui.screens.chat

// Default per-item lambda for the search list; always yields null.
internal object ModernSearchItemsNullKey : (Any?) -> Any? {
    /**
     * The argument is ignored, so every item gets the same value.
     */
    override fun invoke(value: Any?): Any? = null
}
