/*
 * Shows one favorited message's text in the favorites dialog, in the onSurface color with
 * bodyMedium type, and shows a localized placeholder when the text is blank.
 */
package com.selvoria.app.ui.screens.chat

import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.res.stringResource
import com.selvoria.app.R

/**
 * Built with the content first, then invoked as a composable.
 */
internal class ModernFavoriteMessageContent(
    private val content: String
) {
    @Composable
    operator fun invoke() {
        // Blank or whitespace-only content shows the localized empty-message placeholder instead
        // of an empty line.
        Text(
            text = content.ifBlank { stringResource(R.string.chat_empty_message) },
            color = MaterialTheme.colorScheme.onSurface,
            style = MaterialTheme.typography.bodyMedium
        )
    }
}
