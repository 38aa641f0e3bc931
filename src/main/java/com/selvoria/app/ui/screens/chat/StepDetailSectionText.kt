/*
 * Draws one section's text with 8 dp padding in the onSurface colour. It uses the smaller
 * bodySmall style when isCode is true and bodyMedium otherwise.
 */
package com.selvoria.app.ui.screens.chat

import androidx.compose.foundation.layout.padding
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

internal class StepDetailSectionText(
    private val isCode: Boolean,
    private val content: String,
) : @Composable () -> Unit {
    @Composable
    override fun invoke() {
        // The content string is shown as passed, with no maximum line count set.
        Text(
            text = content,
            style = if (isCode) MaterialTheme.typography.bodySmall else MaterialTheme.typography.bodyMedium,
            color = MaterialTheme.colorScheme.onSurface,
            modifier = Modifier.padding(8.dp),
        )
    }
}
