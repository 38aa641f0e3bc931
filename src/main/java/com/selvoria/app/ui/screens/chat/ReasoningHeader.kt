/*
 * Draws a tappable header for a message's reasoning section and, beneath it, that reasoning
 * content, which can be shown or hidden. The caller owns the expand/collapse flag as a
 * MutableState. A tap on the header row flips that flag. Reading the flag during composition makes
 * this UI redraw, so the chevron icon and the animated content always follow the same value.
 */
package com.selvoria.app.ui.screens.chat

import androidx.compose.animation.AnimatedVisibility
import androidx.compose.animation.expandVertically
import androidx.compose.animation.fadeIn
import androidx.compose.animation.fadeOut
import androidx.compose.animation.shrinkVertically
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.ExpandLess
import androidx.compose.material.icons.filled.ExpandMore
import androidx.compose.material.icons.filled.Psychology
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp

import com.selvoria.app.data.model.Message

internal class ReasoningHeader(
    private val reasoningExpanded: MutableState<Boolean>,
    private val isStreamingPlaceholder: Boolean,
    private val message: Message,
) : @Composable () -> Unit {
    @Composable
    override fun invoke() {
        Column {
            // The clickable modifier comes before padding, so the padded area is also part of the
            // tap target. Each tap inverts the shared flag.
            Row(
                    modifier =
                            Modifier.fillMaxWidth()
                                    .clickable(
                                            onClick = {
                                                reasoningExpanded.value = !reasoningExpanded.value
                                            }
                                    )
                                    .padding(horizontal = 11.dp, vertical = 8.dp),
                    verticalAlignment = Alignment.CenterVertically,
            ) {
                // A null contentDescription makes accessibility services skip this icon, since the
                // label text next to it describes the row.
                Icon(
                        Icons.Filled.Psychology,
                        contentDescription = null,
                        modifier = Modifier.size(16.dp),
                        tint = MaterialTheme.colorScheme.primary,
                )
                Spacer(modifier = Modifier.width(7.dp))
                // weight(1f) gives the label all leftover width, which pushes the chevron to the
                // end of the row. The text depends on whether the reasoning is still streaming.
                Text(
                        if (isStreamingPlaceholder) "正在思考…" else "思考过程",
                        modifier = Modifier.weight(1f),
                        color = MaterialTheme.colorScheme.onSurfaceVariant,
                        fontWeight = FontWeight.Medium,
                        style = MaterialTheme.typography.labelMedium,
                )
                // The chevron and its spoken description switch together with the expanded flag.
                Icon(
                        if (reasoningExpanded.value) Icons.Filled.ExpandLess else Icons.Filled.ExpandMore,
                        contentDescription = if (reasoningExpanded.value) "折叠" else "展开",
                        modifier = Modifier.size(18.dp),
                        tint = MaterialTheme.colorScheme.onSurfaceVariant.copy(alpha = 0.72f),
                )
            }
            // The content grows and fades in when the flag becomes true, and shrinks and fades out
            // when it becomes false.
            AnimatedVisibility(
                    visible = reasoningExpanded.value,
                    enter = expandVertically() + fadeIn(),
                    exit = shrinkVertically() + fadeOut(),
            ) {
                MessageReasoningContent(message = message)
            }
        }
    }
}
