package com.selvoria.app.ui.screens.chat

/**
 * Turns a per-file content type function into an index-based one. The index must be within items.
 */
internal class ItemContentTypeLookup(
    private val contentType: (WorkspaceFile) -> Any?,
    private val items: List<WorkspaceFile>
) : (Int) -> Any? {
    override fun invoke(index: Int): Any? {
        return contentType(items[index])
    }
}
