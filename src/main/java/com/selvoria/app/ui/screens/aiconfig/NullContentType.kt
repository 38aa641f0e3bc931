package com.selvoria.app.ui.screens.aiconfig

// Default content type for list items: none.
internal object NullContentType : (Any?) -> Nothing? {
    /**
     * Returns null for every item, so all items share one content type.
     */
    override fun invoke(item: Any?): Nothing? = null
}
