/*
 * A click callback that passes its bound entry to the view model's startEditEntry each time it is
 * invoked.
 */
package com.selvoria.app.ui.screens.worldbook

import com.selvoria.app.data.model.WorldBookEntry

// DSL: onEditClick = { vm.startEditEntry(entry) }
internal class EditEntryAction(
    private val vm: WorldBookViewModel,
    private val entry: WorldBookEntry,
) : () -> Unit {
    override fun invoke() {
        vm.startEditEntry(entry)
    }
}
