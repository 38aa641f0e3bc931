package com.selvoria.app.ui.screens.chat

class SearchResultContentType(private val items: List<Any>) : (Int) -> Any? {
    // No content type is given; the item is still read so out-of-range indices fail as usual.
    override fun invoke(index: Int): Any? {
        items[index]
        // Null for every index, so all items share one content type.
        return null
    }
}
