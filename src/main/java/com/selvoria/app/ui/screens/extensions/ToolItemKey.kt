package com.selvoria.app.ui.screens.extensions

import com.selvoria.app.data.model.Tool

/**
 * Maps a list index to the key of the tool at that index.
 */
class ToolItemKey(
    private val key: Function1<Tool, Any>,
    private val items: List<Tool>,
) : Function1<Int, Any> {
    /**
     * An index outside items throws before key is called.
     */
    override fun invoke(index: Int): Any = key(items[index])
}
