/*
 * Draws one lazy-list row as a tappable rounded card, and a tap passes that row's message to
 * onJump.
 */
package com.selvoria.app.ui.screens.chat

import androidx.compose.foundation.clickable
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Surface
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp

import com.selvoria.app.data.model.Message

internal class ModernMessageListItem(
    private val items: List<Message>,
    private val onJump: (Message) -> Unit,
) : @Composable (LazyItemScope, Int) -> Unit {
    @Composable
    override fun invoke(scope: LazyItemScope, index: Int) {
        // The index must lie within items, so the list's item count has to equal items.size.
        val message = items[index]
        // The formatted time is cached for this slot and recomputed only when the row's timestamp
        // changes.
        val time = remember(message.timestamp) { compactTime(message.timestamp) }
        val shape = RoundedCornerShape(14.dp)
        // Uses the theme's surface variant at 45% opacity, so the background behind the card shows
        // through.
        val color = MaterialTheme.colorScheme.surfaceVariant.copy(alpha = 0.45f)
        Surface(
            modifier = Modifier.clickable { onJump(message) },
            shape = shape,
            color = color,
        ) {
            ModernMessageListContent(time, message)
        }
    }
}
