/*
 * Builds the app bar for session details, with a title, a back button bound to onBack, and three
 * action buttons. Export and save both call the view model, and save also receives onBack as a
 * callback. Delete only sets the shared dialog state to true, so confirming the deletion is up to
 * whatever reads that state. The container and title colors use the surface and onSurface theme
 * roles.
 */
package com.selvoria.app.ui.screens.sessions

import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.TopAppBar
import androidx.compose.material3.TopAppBarDefaults
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState

@OptIn(ExperimentalMaterial3Api::class)
internal class SessionDetailTopBar(
    private val detailTitle: String,
    private val onBack: () -> Unit,
    private val backDesc: String,
    private val vm: SessionDetailViewModel,
    private val exportDesc: String,
    private val saveDesc: String,
    private val showDeleteDialogState: MutableState<Boolean>,
    private val deleteDesc: String,
) {
    @Composable
    operator fun invoke() {
        TopAppBar(
            title = { DetailTitle(text = detailTitle) },
            navigationIcon = { BackNavigationIcon(onBack, backDesc) },
            actions = {
                IconButton(
                    onClick = { vm.exportSessionAsJson() },
                ) {
                    ExportIcon(exportDesc)
                }
                IconButton(
                    onClick = { vm.save(onBack) },
                ) {
                    SaveIcon(saveDesc)
                }
                IconButton(
                    onClick = { showDeleteDialogState.value = true },
                ) {
                    DeleteIcon(deleteDesc)
                }
            },
            colors = TopAppBarDefaults.topAppBarColors(
                containerColor = MaterialTheme.colorScheme.surface,
                titleContentColor = MaterialTheme.colorScheme.onSurface,
            ),
        )
    }
}
