/*
 * Lists the user's own messages as a height-capped column of tappable previews, each showing
 * shortened text and, when one is available, a compact time. Tapping a preview clears the
 * visibility flag the caller passes in and scrolls the caller's chat list to the Int paired with
 * that message, so that Int must be a valid item index there.
 */
package com.selvoria.app.ui.screens.chat

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.LazyListState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp

import com.selvoria.app.data.model.Message

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

@Composable
internal fun ColumnScope.MyMessagesListContent(
    myMessages: List<Pair<Int, Message>>,
    scope: CoroutineScope,
    listState: LazyListState,
    showMyMessagesState: MutableState<Boolean>
) {
    // Capped at 400dp so a long history scrolls inside this column instead of growing it.
    LazyColumn(
        modifier = Modifier
            .fillMaxWidth()
            .heightIn(max = 400.dp),
        verticalArrangement = Arrangement.spacedBy(6.dp)
    ) {
        // The paired Int is also the item key, so each entry needs a distinct value, because
        // Compose rejects duplicate keys.
        items(
            count = myMessages.size,
            key = { idx -> myMessages[idx].first }
        ) { idx ->
            val (id, message) = myMessages[idx]
            // Cutting to 60 characters before replacing newlines keeps the preview at most 60
            // characters long; "Hi\nthere" becomes "Hi there".
            val preview = message.displayContent
                .take(60)
                .replace("\n", " ")
            val timeLabel = compactTime(message.timestamp)
            // Two spaces separate the preview from the time; with no label, the preview appears
            // alone.
            val displayText = if (timeLabel != null) "$preview  $timeLabel" else preview
            val bubbleModifier = Modifier
                .fillMaxWidth()
                .clip(RoundedCornerShape(10.dp))
                .background(MaterialTheme.colorScheme.surfaceVariant)
                .clickable {
                    // Close the dialog and scroll the chat to the selected message
                    showMyMessagesState.value = false
                    // The scroll runs in the caller's scope, not one owned by this item.
                    scope.launch { listState.animateScrollToItem(id) }
                }
                .padding(10.dp)
            Box(modifier = bubbleModifier, contentAlignment = Alignment.TopStart) {
                Text(
                    text = displayText,
                    style = MaterialTheme.typography.bodySmall,
                    color = MaterialTheme.colorScheme.onSurface,
                    maxLines = 2,
                    overflow = TextOverflow.Ellipsis
                )
            }
        }
    }
}
