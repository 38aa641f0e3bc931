/*
 * Supplies the top bar's four actions: a list/grid toggle, a reload, a card import and an add
 * menu. The actions change no data directly. They write the caller's MutableState holders, call
 * the view model, start the import launcher, or pass an id to onOpenCharacter, and the screen
 * reacts to those changes. The add menu is shown only while showAddMenu is true, and each of its
 * items resets that flag before doing its own work.
 */
package com.selvoria.app.ui.screens.characters

import android.net.Uri
import androidx.activity.compose.ManagedActivityResultLauncher
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.RowScope
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Add
import androidx.compose.material.icons.automirrored.filled.List
import androidx.compose.material.icons.filled.GridView
import androidx.compose.material.icons.filled.Refresh
import androidx.compose.material.icons.filled.Upload
import androidx.compose.material3.DropdownMenuItem
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.res.stringResource
import com.selvoria.app.R
import com.selvoria.app.ServiceContainer
import com.selvoria.app.ui.components.GlassDropdownMenu

@Composable
internal fun RowScope.CharactersTopBarActions(
    viewModel: CharactersViewModel,
    importLauncher: ManagedActivityResultLauncher<Array<String>, Uri?>,
    viewMode: MutableState<CharacterViewMode>,
    showAddMenu: MutableState<Boolean>,
    onOpenCharacter: (String) -> Unit,
    showAiDialog: MutableState<Boolean>
) {
    // Toggles between the two modes: LIST becomes GRID, and every other value becomes LIST.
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
            // The icon shows the mode a tap switches to.
            imageVector = if (viewMode.value == CharacterViewMode.LIST) Icons.Default.GridView else Icons.AutoMirrored.Filled.List,
            contentDescription = stringResource(
                if (viewMode.value == CharacterViewMode.LIST) R.string.characters_view_grid else R.string.characters_view_list,
            )
        )
    }
    // Calls load() alone; unlike the error banner's action, it does not clear an existing error
    // first.
    IconButton(onClick = { viewModel.load() }) {
        Icon(imageVector = Icons.Default.Refresh, contentDescription = stringResource(R.string.characters_refresh))
    }
    // These MIME types are the launcher's input; the Uri that is picked, or null, goes to the
    // result callback the caller registered.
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
        Icon(imageVector = Icons.Default.Upload, contentDescription = stringResource(R.string.characters_import_card))
    }
    // The Box holds the button and the menu together, so the dropdown opens next to the add
    // button.
    Box {
        IconButton(onClick = { showAddMenu.value = true }) {
            Icon(imageVector = Icons.Default.Add, contentDescription = stringResource(R.string.common_add))
        }
        // The menu is visible only while showAddMenu is true; a dismiss sets it back to false.
        GlassDropdownMenu(
            showAddMenu.value,
            { showAddMenu.value = false }
        ) {
            // Passes the literal "new" to onOpenCharacter instead of an existing preset id.
            DropdownMenuItem(
                text = { Text(stringResource(R.string.characters_new)) },
                onClick = {
                    showAddMenu.value = false
                    onOpenCharacter("new")
                }
            )
            // Closes the menu, then raises the caller-owned flag that shows the AI dialog.
            DropdownMenuItem(
                text = { Text(stringResource(R.string.characters_ai_generate)) },
                onClick = {
                    showAddMenu.value = false
                    showAiDialog.value = true
                }
            )
        }
    }
}
