/*
 * Draws the export entry of the export dropdown; a click sets showExportMenu to false and then
 * calls exportLegacy. The click lambda is keyed only on viewModel, so it keeps the showExportMenu
 * instance captured at first composition.
 */
package com.selvoria.app.ui.screens.memory

import androidx.compose.material3.DropdownMenuItem
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import androidx.compose.ui.res.stringResource
import com.selvoria.app.R

internal class ExportMenuItemContent(
    private val viewModel: MemoryViewModel,
    private val showExportMenu: MutableState<Boolean>,
) {
    @Composable
    operator fun invoke() {
        // Closes the menu before starting the export.
        val onClick: () -> Unit = remember(viewModel) {
            {
                showExportMenu.value = false
                viewModel.exportLegacy()
            }
        }
        DropdownMenuItem(
            text = { Text(stringResource(R.string.memory_export_legacy)) },
            onClick = onClick,
        )
    }

}
