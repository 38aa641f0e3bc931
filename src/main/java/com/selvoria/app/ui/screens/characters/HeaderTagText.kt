/*
 * Shows a header tag string verbatim, in the small label style and the muted on-surface-variant
 * color.
 */
package com.selvoria.app.ui.screens.characters

import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable

internal class HeaderTagText(
    private val tag: String
) : @Composable () -> Unit {
    @Composable override fun invoke() {
        Text(
            text  = tag,
            style = MaterialTheme.typography.labelSmall,
            color = MaterialTheme.colorScheme.onSurfaceVariant
        )
    }
}
