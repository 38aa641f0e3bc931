/*
 * Lays out a change-character label as a primary-tinted swap icon, an 8 dp gap and the given text,
 * inside a Row such as a button's content slot.
 */
package com.selvoria.app.ui.screens.sessions

import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.width
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.SwapHoriz
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

@Composable
fun RowScope.SessionDetailChangeCharacterContent(changeCharacterLabel: String) {
    // No content description is given because the text beside the icon already names the action.
    Icon(Icons.Filled.SwapHoriz, contentDescription = null, tint = MaterialTheme.colorScheme.primary)
    Spacer(Modifier.width(8.dp))
    Text(changeCharacterLabel, color = MaterialTheme.colorScheme.primary)
}
