package com.selvoria.app.ui.screens.extensions

// Maps a list index to the content type of the item at that index
class MessageFilterContentType(private val contentType: (Any?) -> Any?, private val items: List<Any?>) : (Int) -> Any? {
    override fun invoke(index: Int): Any? {
        // An index outside items throws here, before contentType runs.
        val item = items[index]
        return contentType(item)
    }
}
