package com.selvoria.app.ui.screens.extensions

/**
 * Default content type of a tool list item: none.
 */
object ToolItemNullContentType : Function1<Any?, Any?> {
    /**
     * Returns null for every item, so all items share one content type.
     */
    override fun invoke(it: Any?): Any? = null
}
