package com.selvoria.app.ui.screens.chat

import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Close
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember

@Composable
internal fun ExitSelectionButton(viewModel: ChatViewModel) {
    // Remembered per viewModel, so the click lambda stays the same instance across recompositions.
    val onClose = remember(viewModel) { { viewModel.exitSelectionMode() } }
    IconButton(onClick = onClose) { Icon(Icons.Default.Close, contentDescription = null) }
}
