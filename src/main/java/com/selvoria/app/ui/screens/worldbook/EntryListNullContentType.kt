package com.selvoria.app.ui.screens.worldbook

// Default content type for items(): always null.
object EntryListNullContentType : Function1<Any?, Any?> {
    /**
     * Every item gets null, so all items share one content type.
     */
    override fun invoke(item: Any?): Any? {
        return null
    }
}
