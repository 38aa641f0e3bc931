/*
 * Renders one message search result as a clickable card showing the role badge, the time and a
 * text excerpt. The excerpt is cut from the message's display content around the first
 * case-insensitive match of the trimmed query. Clicking calls the result callback with the message
 * and then dismisses.
 */
package com.selvoria.app.ui.screens.chat

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import com.selvoria.app.data.model.Message
import com.selvoria.app.ui.components.GlassCard
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import kotlin.math.max
import kotlin.math.min

class SearchResultItem(
    private val items: List<Message>,
    private val query: String,
    private val onResultClick: (Message) -> Unit,
    private val onDismiss: () -> Unit
) : @Composable (LazyItemScope, Int) -> Unit {

    @Composable
    override fun invoke(itemScope: LazyItemScope, index: Int) {
        val result = items[index]
        val role = result.role ?: "unknown"
        val content = result.displayContent
        val lower = content.lowercase()
        val q = query.trim()
    val lowerQ = q.lowercase()
    // An empty or all-blank query matches at index 0, so the excerpt then starts at the beginning
    // of the content.
    val matchIndex = lower.indexOf(lowerQ)
    // Excerpt around the first match, marked with "..." where the content is cut
    val snippet = if (matchIndex >= 0) {
        // Example: for content of 200 chars, a match at 50 and a query of length 3, start is 14
        // and end is 125, so the excerpt is shown as "..." + excerpt + "...".
        val start = max(0, matchIndex - 36)
        val end = min(content.length, matchIndex + query.length + 72)
        buildString {
            if (start > 0) append("...")
            append(content.slice(start until end).replace("\n", " ").trim())
            if (end < content.length) append("...")
        }
    } else {
        // Without a match, the first 100 characters are shown unchanged, newlines included, and
        // with no ellipsis.
        content.take(100)
    }
    // The result callback runs before onDismiss; the lambda is rebuilt only when one of the three
    // keys changes.
    val onClick = remember(onResultClick, result, onDismiss) {
        { onResultClick(result); onDismiss() }
    }
    GlassCard(
        modifier = Modifier.fillMaxWidth().clickable(onClick = onClick),
        cornerRadius = 12
    ) {
        // The timestamp is taken as epoch milliseconds; the format drops the year and uses the
        // device's default locale.
        val formattedTime = remember(result.timestamp) {
            SimpleDateFormat("MM/dd HH:mm", Locale.getDefault())
                .format(Date(result.timestamp))
        }
        Column(modifier = Modifier.fillMaxWidth().padding(12.dp)) {
            Row(
                verticalAlignment = Alignment.CenterVertically,
                modifier = Modifier.fillMaxWidth()
            ) {
                RoleBadge(role = role)
                Spacer(Modifier.width(8.dp))
                Text(
                    formattedTime,
                    style = MaterialTheme.typography.labelSmall,
                    color = MaterialTheme.colorScheme.onSurfaceVariant
                )
            }
            Spacer(Modifier.height(8.dp))
            Text(snippet, style = MaterialTheme.typography.bodyMedium)
        }
    }
}
}
