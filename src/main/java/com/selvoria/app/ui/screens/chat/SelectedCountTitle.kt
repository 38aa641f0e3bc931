/*
 * Shows how many message ids are selected as a single-line semibold title, built from a formatted
 * string resource.
 */
package com.selvoria.app.ui.screens.chat

import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import com.selvoria.app.R

@Composable
internal fun SelectedCountTitle(selectedIds: State<Set<String>>) {
    // Reading selectedIds.value here makes the title recompose whenever the set changes, and long
    // text is cut off with an ellipsis.
    Text(
        stringResource(R.string.chat_selected_count, selectedIds.value.size),
        color = MaterialTheme.colorScheme.onSurface,
        fontWeight = FontWeight.SemiBold,
        maxLines = 1,
        overflow = TextOverflow.Ellipsis,
    )
}
