package com.selvoria.app.ui.screens.chat

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.BookmarkAdd
import androidx.compose.material.icons.filled.Delete
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember

@Composable
internal fun RowScope.TopBarActions(
    viewModel: ChatViewModel,
    favTitleInput: MutableState<String>,
    showAddFavoritesDialog: MutableState<Boolean>,
) {
    val onDelete = remember(viewModel) { { viewModel.deleteSelectedMessages() } }
    IconButton(onClick = onDelete) { Icon(Icons.Default.Delete, contentDescription = null) }
    // Not keyed, so the captured states must remain the same objects for this composable's
    // lifetime.
    val onFavorite = remember {
        {
            // Clears any title left from an earlier add so the dialog opens empty.
            favTitleInput.value = ""
            showAddFavoritesDialog.value = true
        }
    }
    IconButton(onClick = onFavorite) { Icon(Icons.Default.BookmarkAdd, contentDescription = null) }
}
