/*
 * Renders one row of the entries list by index, wrapping the entry in edit and delete callback
 * objects that are remembered so recomposition reuses them.
 */
package com.selvoria.app.ui.screens.worldbook

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import com.selvoria.app.data.model.WorldBookEntry

// DSL: entries LazyColumn items block.
class EntryListItemContent(
    private val items: List<WorldBookEntry>,
    private val vm: WorldBookViewModel,
    private val deleteEntryId: MutableState<String?>,
) {
    @Composable
    fun LazyItemScope.Content(index: Int) {
        // Throws IndexOutOfBoundsException if index is outside items, so the caller's item count
        // must come from this same list.
        val entry = items[index]
        // The remember keys include the entry, so a different entry at the same index gets new
        // callbacks.
        EntryItem(
            entry = entry,
            onEditClick = remember(vm, entry) { EditEntryAction(vm, entry) },
            onDeleteClick = remember(entry) { DeleteEntryAction(entry, deleteEntryId) },
        )
    }
}
