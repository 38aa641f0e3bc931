/*
 * Shows a message's reasoning text as small, selectable text in a slightly faded color. It is an
 * extension on AnimatedVisibilityScope, so it can only be called inside an animated-visibility
 * content block.
 */
package com.selvoria.app.ui.screens.chat

import androidx.compose.animation.AnimatedVisibilityScope
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.text.selection.SelectionContainer
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

import com.selvoria.app.data.model.Message

@Composable
internal fun AnimatedVisibilityScope.MessageReasoningContent(
    message: Message,
) {
    SelectionContainer {
        // A null reasoningContent becomes an empty string, so the Text still renders and keeps its
        // padding.
        Text(
            text = message.reasoningContent ?: "",
            modifier = Modifier.Companion.fillMaxWidth()
                .padding(start = 11.dp, top = 0.dp, end = 11.dp, bottom = 10.dp),
            color = MaterialTheme.colorScheme.onSurfaceVariant.copy(
                alpha = 0.88f
            ),
            style = MaterialTheme.typography.bodySmall,
        )
    }
}
