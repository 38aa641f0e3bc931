package com.selvoria.app.ui.screens.worldbook

// Maps an item index to the content type of the item at that index.
class EntryListItemContentType(
    private val contentType: Function1<Any?, Any?>,
    private val items: List<Any?>,
) : Function1<Int, Any?> {
    /**
     * index must lie within items, or the list lookup throws.
     */
    override fun invoke(index: Int): Any? {
        return contentType.invoke(items[index])
    }
}
