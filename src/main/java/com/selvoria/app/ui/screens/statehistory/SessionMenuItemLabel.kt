/*
 * Renders a session name as a one-line label, using the primary color and semi-bold weight when
 * isActive is true, and the on-surface color with normal weight otherwise.
 */
package com.selvoria.app.ui.screens.statehistory

import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow

@Composable
internal fun SessionMenuItemLabel(isActive: Boolean, name: String) {
    val color =
        if (isActive) {
            MaterialTheme.colorScheme.primary
        } else {
            MaterialTheme.colorScheme.onSurface
        }
    val weight = if (isActive) FontWeight.SemiBold else FontWeight.Normal
    // Long names are cut off with an ellipsis instead of wrapping.
    Text(
        text = name,
        color = color,
        fontWeight = weight,
        overflow = TextOverflow.Ellipsis,
        maxLines = 1,
    )
}
