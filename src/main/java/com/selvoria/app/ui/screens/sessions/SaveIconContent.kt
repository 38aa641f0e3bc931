/*
 * Draws the 18 dp filled save icon, tinted with the theme's primary colour, for the save button in
 * the prompt actions row; savePromptsDesc becomes its accessibility label.
 */
package com.selvoria.app.ui.screens.sessions

import androidx.compose.foundation.layout.size
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Save
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

@Composable
internal fun SaveIconContent(savePromptsDesc: String) {
    Icon(Icons.Filled.Save, contentDescription = savePromptsDesc, modifier = Modifier.size(18.dp), tint = MaterialTheme.colorScheme.primary)
}
