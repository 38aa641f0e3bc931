/*
 * A composable function object that draws a back-arrow icon button and calls onBack when it is
 * tapped.
 */
package com.selvoria.app.ui.screens.characters

import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.ArrowBack
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.runtime.Composable

private class BackNavButton(
    private val onBack: () -> Unit
) : @Composable () -> Unit {
    @Composable override fun invoke() {
        IconButton(onClick = onBack) {
            // No content description is set, so screen readers get no label for the arrow.
            Icon(Icons.Filled.ArrowBack, contentDescription = null)
        }
    }
}
