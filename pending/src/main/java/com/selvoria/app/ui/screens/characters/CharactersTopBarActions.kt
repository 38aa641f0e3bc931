package com.selvoria.app.ui.screens.characters

import android.net.Uri
import androidx.activity.compose.ManagedActivityResultLauncher
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.RowScope
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Add
import androidx.compose.material.icons.filled.KeyboardArrowDown
import androidx.compose.material.icons.filled.List
import androidx.compose.material.icons.filled.Menu
import androidx.compose.material.icons.filled.Refresh
import androidx.compose.material3.DropdownMenuItem
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import com.selvoria.app.ServiceContainer
import com.selvoria.app.ui.components.GlassDropdownMenu

/**
 * Action row for the character list. Menu and dialog visibility, and the view mode, live in state
 * the caller owns.
 */
@Composable
internal fun RowScope.CharactersTopBarActions(
    viewModel: CharactersViewModel,
    importLauncher: ManagedActivityResultLauncher<Array<String>, Uri?>,
    viewMode: MutableState<CharacterViewMode>,
    showAddMenu: MutableState<Boolean>,
    onOpenCharacter: (String) -> Unit,
    showAiDialog: MutableState<Boolean>
) {
    IconButton(onClick = {
        val mode = if (viewMode.value == CharacterViewMode.LIST) {
            CharacterViewMode.GRID
        } else {
            CharacterViewMode.LIST
        }
        viewMode.value = mode
        // Persist the chosen layout
        ServiceContainer.prefs.characterViewMode = mode.name
    }) {
        Icon(
            imageVector = if (viewMode.value == CharacterViewMode.LIST) Icons.Default.Menu else Icons.Default.List,
            contentDescription = "Toggle view"
        )
    }
    IconButton(onClick = { viewModel.load() }) {
        Icon(imageVector = Icons.Default.Refresh, contentDescription = "Refresh")
    }
    IconButton(onClick = {
        importLauncher.launch(
            arrayOf(
                "application/json",
                "application/zip",
                "application/x-zip-compressed",
                "image/png",
                "*/*"
            )
        )
    }) {
        Icon(imageVector = Icons.Default.KeyboardArrowDown, contentDescription = "Import")
    }
    Box {
        IconButton(onClick = { showAddMenu.value = true }) {
            Icon(imageVector = Icons.Default.Add, contentDescription = "Add")
        }
        GlassDropdownMenu(
            showAddMenu.value,
            { showAddMenu.value = false }
        ) {
            DropdownMenuItem(
                text = { Text("New character") },
                onClick = {
                    showAddMenu.value = false
                    onOpenCharacter("new")
                }
            )
            DropdownMenuItem(
                text = { Text("Generate with AI") },
                onClick = {
                    showAddMenu.value = false
                    showAiDialog.value = true
                }
            )
        }
    }
}
