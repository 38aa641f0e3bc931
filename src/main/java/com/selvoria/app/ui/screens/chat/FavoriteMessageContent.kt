/*
 * Renders a favorited message's text, showing a localized empty-message string when the text is
 * blank.
 */
package com.selvoria.app.ui.screens.chat

import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.res.stringResource
import com.selvoria.app.R

/** 收藏项目消息内容。 */
@Composable
internal fun FavoriteMessageContent(content: String) {
    // Whitespace-only text such as "  " also counts as blank and gets the fallback.
    Text(
        text = content.ifBlank { stringResource(R.string.chat_empty_message) },
        style = MaterialTheme.typography.bodyMedium,
        color = MaterialTheme.colorScheme.onSurface
    )
}
