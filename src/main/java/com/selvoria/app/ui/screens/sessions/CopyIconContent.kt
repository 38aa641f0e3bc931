/*
 * Draws the 18 dp copy icon shown inside the copy button, tinted with the theme's onSurfaceVariant
 * colour, unlike the primary-tinted add and save icons; copyDesc becomes its accessibility label.
 */
package com.selvoria.app.ui.screens.sessions

import androidx.compose.foundation.layout.size
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.ContentCopy
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

@Composable
internal fun CopyIconContent(copyDesc: String) {
    Icon(Icons.Filled.ContentCopy, contentDescription = copyDesc, modifier = Modifier.size(18.dp), tint = MaterialTheme.colorScheme.onSurfaceVariant)
}
