/*
 * Renders one search-result row of a lazy list: the message at the given index appears in a
 * clickable card with a role icon, a role label and a text snippet around the query. Each instance
 * holds the result list, the query and a click callback. Invoke runs once per row, and its index
 * must lie within items. Tapping the card passes that row's message to onResultClick.
 */
package com.selvoria.app.ui.screens.chat

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.AccountCircle
import androidx.compose.material.icons.outlined.SmartToy
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp

import com.selvoria.app.R
import com.selvoria.app.data.model.Message
import com.selvoria.app.ui.components.GlassCard

import kotlin.math.max
import kotlin.math.min

class MessageSearchItemContent(
    private val items: List<Message>,
    private val query: String,
    private val onResultClick: (Message) -> Unit
) {
    @Composable
    operator fun invoke(scope: LazyItemScope, index: Int) {
        val message = items[index]
        // A null role becomes "unknown", which gets the user icon and label, because only
        // "assistant" takes the assistant branch.
        val roleValue = message.role ?: "unknown"
        // Null content becomes empty, so the snippet is empty too.
        val contentValue = message.content ?: ""
        // Cuts a window around the first match, or the first 100 chars when nothing matches
        fun snippetFor(text: String, queryText: String): String {
            val lower = text.lowercase()
            val needle = queryText.lowercase()
            // The match ignores case, and an empty query matches at 0, so the window then starts
            // at the beginning of the text.
            val matchIndex = lower.indexOf(needle)
            return if (matchIndex >= 0) {
                // The window runs from 36 chars before the match to 72 chars after its end,
                // clipped to the text. For example, a 5-char query at 100 in 300 chars gives 64
                // until 177, with dots on both sides and newlines turned into spaces.
                val start = max(0, matchIndex - 36)
                val end = min(text.length, matchIndex + queryText.length + 72)
                "${if (start > 0) "..." else ""}${text.slice(start until end).replace("\n", " ").trim()}${if (end < text.length) "..." else ""}"
            } else {
                // When nothing matches, the raw first 100 chars are used, with newlines kept and
                // no dots added.
                text.take(100)
            }
        }

        // The click lambda is remembered per callback and message, so it is rebuilt only when one
        // of them changes.
        GlassCard(
            modifier = Modifier
                .fillMaxWidth()
                .clickable(onClick = remember(onResultClick, message) { { onResultClick(message) } }),
            padding = 12
        ) {
            androidx.compose.foundation.layout.Row(
                verticalAlignment = Alignment.CenterVertically
            ) {
                Icon(
                    if (roleValue == "assistant") Icons.Outlined.SmartToy else Icons.Filled.AccountCircle,
                    contentDescription = null,
                    modifier = Modifier.size(20.dp),
                    tint = MaterialTheme.colorScheme.primary
                )
                Spacer(Modifier.width(8.dp))
                // The weight lets the text column take the width left after the icon and spacer.
                Column(modifier = Modifier.weight(1f)) {
                    Text(
                        stringResource(if (roleValue == "assistant") R.string.chat_ai_label else R.string.chat_me),
                        style = MaterialTheme.typography.labelSmall,
                        color = MaterialTheme.colorScheme.onSurfaceVariant
                    )
                    // The snippet is also capped at two lines, with an ellipsis when it overflows.
                    Text(
                        text = snippetFor(contentValue, query),
                        style = MaterialTheme.typography.bodySmall,
                        maxLines = 2,
                        overflow = TextOverflow.Ellipsis,
                        color = MaterialTheme.colorScheme.onSurface
                    )
                }
            }
        }
    }
}
