/*
 * Draws the chat composer: a character and token line that appears only while the draft has
 * non-blank text, and below it a row with a panel toggle, the text field and one action button.
 * The action button changes role with the state. While sending it stops, when idle with a blank
 * draft it starts voice input, and otherwise it sends. The caller owns panelExpanded and
 * inputExpanded, and this code writes to both. The toggle flips panelExpanded, and sending clears
 * inputExpanded just before onSend runs.
 */
package com.selvoria.app.ui.screens.chat

import androidx.compose.animation.AnimatedVisibilityScope
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import com.selvoria.app.R

/**
 * The draft, its counts and the sending flag are plain values, so a change reaches the screen only
 * when the caller builds a new instance and recomposes.
 */
internal class ChatInputRowContent(
    private val input: String,
    private val charCount: Int,
    private val tokenEstimate: Int,
    private val sending: Boolean,
    private val onInputChange: (String) -> Unit,
    private val onStop: () -> Unit,
    private val onSend: () -> Unit,
    private val onVoiceInput: () -> Unit,
    private val panelExpanded: MutableState<Boolean>,
    private val inputExpanded: MutableState<Boolean>,
) {

    @Composable
    fun AnimatedVisibilityScope.Content() {
        Column {
            // A whitespace-only draft such as "  " counts as blank, so the stats row stays hidden.
            val hasDraft = input.isNotBlank()
            if (hasDraft) {
                val totalChars = charCount
                val estimatedTokens = tokenEstimate
                Row(
                    modifier = Modifier
                        .fillMaxWidth()
                        .padding(horizontal = 16.dp),
                    horizontalArrangement = Arrangement.End,
                    verticalAlignment = Alignment.Top,
                ) {
                    // The counts come from the constructor and are not recalculated from input.
                    // The string resource takes the character count first and the token estimate
                    // second.
                    Text(
                        text = stringResource(R.string.chat_draft_stats, totalChars, estimatedTokens),
                        style = MaterialTheme.typography.labelSmall,
                        color = MaterialTheme.colorScheme.onSurfaceVariant,
                    )
                }
            }

            Row(
                modifier = Modifier
                    .fillMaxWidth()
                    .padding(horizontal = 12.dp, vertical = 8.dp),
                horizontalArrangement = Arrangement.Start,
                verticalAlignment = Alignment.CenterVertically,
            ) {
                // Reading the value here during composition means a flip of panelExpanded
                // recomposes the row and switches the background tint.
                val panelExp = panelExpanded.value
                IconButton(
                    modifier = Modifier
                        .size(48.dp)
                        .clip(CircleShape)
                        .background(
                            if (panelExp) MaterialTheme.colorScheme.primary.copy(alpha = 0.15f)
                            else MaterialTheme.colorScheme.surfaceVariant,
                        ),
                    onClick = remember {
                        {
                            // The lambda is remembered without keys but holds the MutableState
                            // object itself, so each click reads the value at that moment and
                            // inverts it.
                            panelExpanded.value = !panelExpanded.value
                        }
                    },
                    content = ChatInputPanelToggleIcon(panelExpanded),
                )

                Spacer(modifier = Modifier.width(8.dp))

                // The field is disabled while sending. Its height is held between 48 and 140 dp,
                // with at most five visible lines before it scrolls.
                OutlinedTextField(
                    value = input,
                    onValueChange = onInputChange,
                    modifier = Modifier
                        .weight(1f)
                        .heightIn(min = 48.dp, max = 140.dp),
                    placeholder = ChatInputPlaceholder(sending),
                    maxLines = 5,
                    enabled = !sending,
                    shape = RoundedCornerShape(24.dp),
                )

                Spacer(modifier = Modifier.width(8.dp))

                // Blank input while idle turns the button into voice input
                val sendState = !sending && input.isBlank()
                // Example: with input "hi" and sending false, sendState is false, so the button
                // takes the primary colour and sends. With input "" it becomes voice input, and
                // while sending it turns red and calls onStop.
                IconButton(
                    modifier = Modifier
                        .size(48.dp)
                        .clip(CircleShape)
                        .background(
                            if (sending) Color(0xFFFF6B6B)
                            else if (sendState) MaterialTheme.colorScheme.surfaceVariant
                            else MaterialTheme.colorScheme.primary,
                        ),
                    onClick = if (sending) {
                        onStop
                    } else if (sendState) {
                        onVoiceInput
                    } else {
                        // Keyed on onSend, so a new callback from the caller produces a new
                        // wrapper. The input collapses before onSend runs.
                        remember(onSend) {
                            {
                                inputExpanded.value = false
                                onSend()
                            }
                        }
                    },
                    content = ChatInputSendIcon(sending, input),
                )
            }
        }
    }
}
