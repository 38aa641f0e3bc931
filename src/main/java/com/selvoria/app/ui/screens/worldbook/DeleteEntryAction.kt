/*
 * A click callback that stores its bound entry's id in the shared deleteEntryId state, so
 * composables reading that state recompose.
 */
package com.selvoria.app.ui.screens.worldbook

import androidx.compose.runtime.MutableState
import com.selvoria.app.data.model.WorldBookEntry

// DSL: onDeleteClick = { deleteEntryId.value = entry.id }
internal class DeleteEntryAction(
    private val entry: WorldBookEntry,
    private val deleteEntryId: MutableState<String?>,
) : () -> Unit {
    override fun invoke() {
        deleteEntryId.value = entry.id
    }
}
