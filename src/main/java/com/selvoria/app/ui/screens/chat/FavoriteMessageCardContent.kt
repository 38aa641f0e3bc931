/*
 * Lays out one favorited message inside a column: a header row with the role label on the left and
 * an optional timestamp pushed to the right, a 6dp gap, then the message body in a selectable
 * area. Every value arrives as a ready string, and the role only decides the label's color.
 */
package com.selvoria.app.ui.screens.chat

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.text.selection.SelectionContainer
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp

@Composable
internal fun ColumnScope.FavoriteMessageCardContent(
    role: String,
    roleLabel: String,
    timestamp: String,
    content: String,
) {
    Row(
        modifier = Modifier,
        verticalAlignment = Alignment.CenterVertically,
        horizontalArrangement = Arrangement.Start,
    ) {
        Text(
            text = roleLabel,
            // User messages use the primary color, everything else the tertiary one
            color = if (
                role.equals(
                    other = "user",
                    ignoreCase = true
                ) || role.equals(other = "human", ignoreCase = true)
            ) {
                // Matching ignores case, so "User" or "HUMAN" get primary, while "assistant" or an
                // empty role fall to tertiary.
                MaterialTheme.colorScheme.primary
            } else {
                MaterialTheme.colorScheme.tertiary
            },
            fontWeight = FontWeight.SemiBold,
            style = MaterialTheme.typography.labelMedium,
        )
        // The weighted spacer takes all leftover row width, which pushes the timestamp to the far
        // end.
        Spacer(modifier = Modifier.weight(1f))
        // A blank or whitespace-only timestamp adds no Text at all, leaving just the label.
        if (timestamp.isNotBlank()) {
            Text(
                text = timestamp,
                color = MaterialTheme.colorScheme.onSurfaceVariant,
                style = MaterialTheme.typography.labelSmall,
            )
        }
    }
    Spacer(modifier = Modifier.height(6.dp))
    // Lets the user select and copy the body text.
    SelectionContainer {
        FavoriteMessageContent(content)
    }
}
