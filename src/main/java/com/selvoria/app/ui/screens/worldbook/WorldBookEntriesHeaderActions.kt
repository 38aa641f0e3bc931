/*
 * Supplies the entries header buttons. One calls the view model's startNewEntry. The other sets
 * the flag that shows the AI entries dialog, and whatever reads that state shows it.
 */
package com.selvoria.app.ui.screens.worldbook

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState

internal class WorldBookEntriesHeaderActions(
    private val vm: WorldBookViewModel,
    private val showAiEntriesDialog: MutableState<Boolean>,
) {
    @Composable
    fun RowScope.Actions() {
        TextButton(onClick = { vm.startNewEntry() }) { newEntryButtonContent() }
        TextButton(onClick = { showAiEntriesDialog.value = true }) { aiEntriesButtonContent() }
    }
}
