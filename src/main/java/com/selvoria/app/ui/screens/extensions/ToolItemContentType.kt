/*
 * Adapts a per-tool content type function to an index-based one by looking up the tool in items.
 */
package com.selvoria.app.ui.screens.extensions

import com.selvoria.app.data.model.Tool

class ToolItemContentType(
    private val contentType: Function1<Tool, Any?>,
    private val items: List<Tool>,
) : Function1<Int, Any?> {
    override fun invoke(index: Int): Any? = contentType(items[index])
}
