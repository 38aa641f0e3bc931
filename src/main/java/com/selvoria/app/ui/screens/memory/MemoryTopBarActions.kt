/*
 * Lays out three icon buttons: reload calls load, add calls startAddLegacy, and share opens an
 * export dropdown. The dropdown's open flag is the shared showExportMenu: share sets it true,
 * dismissing the menu sets it false, and ExportMenuItemContent also sets it false before
 * exporting.
 */
package com.selvoria.app.ui.screens.memory

import androidx.compose.foundation.layout.Box
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Add
import androidx.compose.material.icons.filled.Refresh
import androidx.compose.material.icons.filled.Share
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.res.stringResource
import com.selvoria.app.R
import com.selvoria.app.ui.components.GlassDropdownMenu

// Top bar actions: reload, add and the export menu.
internal class MemoryTopBarActions(
    private val viewModel: MemoryViewModel,
    private val showExportMenu: MutableState<Boolean>,
) {
    @Composable
    operator fun invoke() {
        val load: () -> Unit = remember(viewModel) {
            { viewModel.load() }
        }
        IconButton(
            onClick = load,
            content = {
                Icon(Icons.Default.Refresh, contentDescription = stringResource(R.string.memory_refresh))
            },
        )
        val startAdd: () -> Unit = remember(viewModel) {
            { viewModel.startAddLegacy() }
        }
        IconButton(
            onClick = startAdd,
            content = {
                Icon(Icons.Default.Add, contentDescription = stringResource(R.string.memory_add_legacy))
            },
        )
        // Held in a local so the open and close lambdas below capture this state object.
        val state = showExportMenu
        // The Box anchors the dropdown to the share button's position.
        Box(contentAlignment = Alignment.TopStart) {
            // Remembered without keys, so this lambda and closeExportMenu keep the first
            // showExportMenu passed in, even if a different state object arrives later.
            val openExportMenu: () -> Unit = remember {
                { state.value = true }
            }
            IconButton(
                onClick = openExportMenu,
                content = {
                    Icon(Icons.Default.Share, contentDescription = stringResource(R.string.memory_export_legacy))
                },
            )
            val closeExportMenu: () -> Unit = remember {
                { state.value = false }
            }
            GlassDropdownMenu(state.value, closeExportMenu) {
                ExportMenuItemContent(viewModel, showExportMenu)()
            }
        }
    }

}
