/*
 * Builds the characters screen's top bar: a title with the number of presets and an action row
 * handed to CharactersTopBarActions. The bar owns no state of its own. The view mode, add-menu and
 * AI-dialog holders come from the caller and are passed straight through, so a flag set by an
 * action is seen by the rest of the screen on the next recomposition. The title reads
 * characters.value, so its count changes whenever the caller updates that state.
 */
package com.selvoria.app.ui.screens.characters

import android.net.Uri
import androidx.activity.compose.ManagedActivityResultLauncher
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.material3.TopAppBar
import androidx.compose.material3.TopAppBarDefaults
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.ui.res.stringResource
import com.selvoria.app.R
import com.selvoria.app.data.model.CharacterPreset

/**
 * Title counts the current presets, e.g. "角色 (3)" for three, and updates when the list
 * state changes.
 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
internal fun CharactersTopAppBar(
    characters: State<List<CharacterPreset>>,
    viewModel: CharactersViewModel,
    importLauncher: ManagedActivityResultLauncher<Array<String>, Uri?>,
    viewMode: MutableState<CharacterViewMode>,
    showAddMenu: MutableState<Boolean>,
    onOpenCharacter: (String) -> Unit,
    showAiDialog: MutableState<Boolean>
) {
    // The container uses the surface colour and the title uses onSurface, so the bar takes its
    // colours from the current MaterialTheme.
    TopAppBar(
        title = { Text(text = "${stringResource(R.string.characters_title)} (${characters.value.size})") },
        actions = {
            CharactersTopBarActions(
                viewModel = viewModel,
                importLauncher = importLauncher,
                viewMode = viewMode,
                showAddMenu = showAddMenu,
                onOpenCharacter = onOpenCharacter,
                showAiDialog = showAiDialog
            )
        },
        colors = TopAppBarDefaults.topAppBarColors(
            containerColor = MaterialTheme.colorScheme.surface,
            titleContentColor = MaterialTheme.colorScheme.onSurface
        )
    )
}
