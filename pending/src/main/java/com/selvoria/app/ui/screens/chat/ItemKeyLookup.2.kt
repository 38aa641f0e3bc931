package com.selvoria.app.ui.screens.chat

/**
 * Turns a per-file key function into an index-based one. The index must be within items.
 */
internal class ItemKeyLookup(
    private val key: (WorkspaceFile) -> String,
    private val items: List<WorkspaceFile>
) : (Int) -> String {
    override fun invoke(index: Int): String {
        return key(items[index])
    }
}
