/*
 * Renders the chat top bar title from three observed State holders plus two fixed labels. Reading
 * each `.value` inside `invoke` subscribes the composition, so the title recomposes whenever the
 * session, the sending flag or the message list changes. While a send is in progress, the subtitle
 * shows the typing label. Otherwise it shows a count of the visible messages.
 */
package com.selvoria.app.ui.screens.chat

import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.width
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.outlined.Group
import androidx.compose.material.icons.outlined.SmartToy
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import com.selvoria.app.R
import com.selvoria.app.data.model.Message
import com.selvoria.app.data.model.Session

// Top bar title: avatar, session name and either the typing label or the visible message count.
internal class ChatHeaderContent(
    private val sessionState: State<Session?>,
    private val conversationLabel: String,
    private val typingLabel: String,
    private val sendingState: State<Boolean>,
    private val messagesState: State<List<Message>>,
) {
    @Composable
    operator fun invoke() {
        Row(verticalAlignment = Alignment.CenterVertically) {
            // The group icon is chosen only when sessionMode is exactly "group" (case-sensitive);
            // a null session or any other mode, including "Group", yields the robot icon.
            ChatAvatar(
                sessionState.value?.portraitUrl,
                34.dp,
                true,
                if (sessionState.value?.sessionMode == "group") {
                    Icons.Outlined.Group
                } else {
                    Icons.Outlined.SmartToy
                },
            )
            Spacer(modifier = Modifier.width(10.dp))
            Column {
                // Until the session is available (null), the title falls back to
                // conversationLabel, and long names are cut to one line with an ellipsis.
                Text(
                    sessionState.value?.displayName ?: conversationLabel,
                    style = MaterialTheme.typography.titleMedium,
                    maxLines = 1,
                    overflow = TextOverflow.Ellipsis,
                    fontWeight = FontWeight.SemiBold,
                    color = MaterialTheme.colorScheme.onSurface,
                )
                // The same sendingState read drives both the text and the color below, so the two
                // always switch together.
                Text(
                    text = if (sendingState.value) {
                        typingLabel
                    } else {
                        // Thinking cards are excluded from the count: a list of five messages of
                        // which two are thinking cards shows 3.
                        stringResource(
                            R.string.chat_message_count,
                            messagesState.value.count { !it.isThinkingCard() },
                        )
                    },
                    style = MaterialTheme.typography.labelSmall,
                    maxLines = 1,
                    color = if (sendingState.value) {
                        MaterialTheme.colorScheme.primary
                    } else {
                        MaterialTheme.colorScheme.onSurfaceVariant
                    },
                )
            }
        }
    }
}
