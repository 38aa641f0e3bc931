/*
 * Draws the filled plus icon for the add-prompt button in the prompt actions row, tinted with the
 * theme's primary colour.
 */
package com.selvoria.app.ui.screens.sessions

import androidx.compose.foundation.layout.size
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Add
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

@Composable
internal fun AddIconContent(addDesc: String) {
    // Sized to 18 dp, the same size as the copy and save icons.
    Icon(Icons.Filled.Add, contentDescription = addDesc, modifier = Modifier.size(18.dp), tint = MaterialTheme.colorScheme.primary)
}
