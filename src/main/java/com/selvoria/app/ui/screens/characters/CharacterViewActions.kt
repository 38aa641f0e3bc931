/*
 * Supplies the export, edit and delete icon buttons for a character detail row, as an object
 * implementing the row-scoped composable function type. Export runs vm.exportToJson on the given
 * scope and reports through the caller-owned exporting and exportResult states. Edit passes the
 * loaded character's id to onEdit, while delete only sets showDeleteDialog and leaves the deletion
 * to whoever reads that flag. All character data comes from the character state, so the buttons
 * update once it loads.
 */
package com.selvoria.app.ui.screens.characters

import android.content.Context
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.size
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Delete
import androidx.compose.material.icons.filled.Edit
import androidx.compose.material.icons.filled.IosShare
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import com.selvoria.app.R
import com.selvoria.app.data.model.CharacterPreset
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

internal class CharacterViewActions(
    private val scope: CoroutineScope,
    private val vm: CharacterViewModelView,
    private val context: Context,
    private val character: State<CharacterPreset?>,
    private val onEdit: (String) -> Unit,
    private val exporting: MutableState<Boolean>,
    private val exportResult: MutableState<String?>,
    private val showDeleteDialog: MutableState<Boolean>
) : @Composable (RowScope) -> Unit {
    @Composable override fun invoke(rowScope: RowScope) {
        // Export is disabled while a run is in progress or before a character is loaded.
        IconButton(
            onClick  = {
                // Only one export runs at a time
                if (!exporting.value) {
                    // Set synchronously in the click handler, so a repeated tap is ignored before
                    // the coroutine has even started.
                    exporting.value = true
                    scope.launch {
                        val json = vm.exportToJson(context)
                        // Cleared before the JSON is published, and both writes happen inside the
                        // launched coroutine.
                        exporting.value = false
                        exportResult.value = json
                    }
                }
            },
            enabled  = !exporting.value && character.value != null
        ) {
            // While exporting, a 20dp spinner replaces the share icon inside the same button.
            if (exporting.value) {
                CircularProgressIndicator(
                    modifier    = Modifier.size(20.dp),
                    color       = MaterialTheme.colorScheme.primary,
                    strokeWidth = 2.dp
                )
            } else {
                Icon(
                    Icons.Filled.IosShare,
                    contentDescription = stringResource(R.string.character_export_json),
                    tint               = MaterialTheme.colorScheme.primary
                )
            }
        }
        // Does nothing when no character or no id is loaded, even though this button stays
        // enabled.
        IconButton(
            onClick = { character.value?.id?.let(onEdit) }
        ) {
            Icon(Icons.Filled.Edit, contentDescription = stringResource(R.string.common_edit))
        }
        IconButton(
            onClick = { showDeleteDialog.value = true }
        ) {
            Icon(Icons.Filled.Delete, contentDescription = stringResource(R.string.common_delete))
        }
    }
}
