/*
 * Lays out one search result as a role icon beside a column with a sender label and the message
 * preview. An instance is passed where ColumnScope content is expected. role, message and preview
 * are fixed when it is built, so each result needs its own instance.
 */
package com.selvoria.app.ui.screens.chat

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.AccountCircle
import androidx.compose.material.icons.outlined.SmartToy
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp

import com.selvoria.app.R
import com.selvoria.app.data.model.Message

internal class ModernSearchResultContent(
    private val role: String,
    private val message: Message,
    private val preview: String,
) : @Composable (ColumnScope) -> Unit {
    @Composable
    override fun invoke(scope: ColumnScope) {
        Row(verticalAlignment = Alignment.CenterVertically) {
            // The robot icon shows only when role is exactly "assistant", and any other value gets
            // the account icon. The icon is decorative, so it has no content description.
            Icon(
                imageVector = if (role == "assistant") Icons.Outlined.SmartToy else Icons.Filled.AccountCircle,
                contentDescription = null,
                modifier = Modifier.size(20.dp),
                tint = MaterialTheme.colorScheme.primary,
            )
            Spacer(Modifier.width(8.dp))
            // A weight of 1 gives the text column all the width left after the 20dp icon and the
            // 8dp spacer, so a long preview ellipsizes instead of widening the row.
            Column(Modifier.weight(1f)) {
                // The label follows message.isUser, separately from role, which picks the icon
                // above.
                Text(
                    text = if (message.isUser) stringResource(R.string.chat_me) else stringResource(R.string.chat_ai_label),
                    color = MaterialTheme.colorScheme.onSurfaceVariant,
                    style = MaterialTheme.typography.labelSmall,
                )
                Text(
                    text = preview,
                    color = MaterialTheme.colorScheme.onSurface,
                    maxLines = 2,
                    overflow = TextOverflow.Ellipsis,
                    style = MaterialTheme.typography.bodySmall,
                )
            }
        }
    }
}
