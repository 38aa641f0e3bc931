/*
 * Back button for the top bar that runs the given onBack callback when pressed. Its arrow icon has
 * no content description.
 */
package com.selvoria.app.ui.screens.extensions

import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.ArrowBack
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.runtime.Composable

internal class ToolsScreenNavigationIcon(
    private val onBack: () -> Unit,
) {
    @Composable
    operator fun invoke() {
        IconButton(onBack) {
            Icon(Icons.Filled.ArrowBack, contentDescription = null)
        }
    }
}
