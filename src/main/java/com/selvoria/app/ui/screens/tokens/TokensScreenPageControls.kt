/*
 * Draws a row with previous and next buttons around a "current / total" label, reading and
 * changing a zero-based page index in caller-owned MutableState, so the caller sees every page
 * change.
 */
package com.selvoria.app.ui.screens.tokens

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import com.selvoria.app.R

/**
 * With totalPages of 0 the label reads "1 / 0" and both buttons are disabled, because 0 < -1 is
 * false.
 */
@Composable
internal fun PageControls(
    recordPage: MutableState<Int>,
    totalPages: Int,
) {
    Row(
        modifier = Modifier.fillMaxWidth(),
        horizontalArrangement = Arrangement.SpaceBetween,
        verticalAlignment = Alignment.CenterVertically,
    ) {
        // The guard repeats the enabled check, so the index never drops below 0.
        val onPrevious = remember(recordPage) {
            { if (recordPage.value > 0) recordPage.value -= 1 }
        }
        TextButton(
            onClick = onPrevious,
            enabled = recordPage.value > 0,
        ) { Text(stringResource(R.string.tokens_prev_page)) }
        // The label is one-based: index 2 with 5 pages shows "3 / 5".
        Text(
            text = "${recordPage.value + 1} / $totalPages",
            style = MaterialTheme.typography.labelMedium,
            color = MaterialTheme.colorScheme.onSurfaceVariant,
        )
        // Keyed on totalPages because the bound is captured; with 5 pages, index 4 is last, so
        // clicks there do nothing.
        val onNext = remember(recordPage, totalPages) {
            { if (recordPage.value < totalPages - 1) recordPage.value += 1 }
        }
        TextButton(
            onClick = onNext,
            enabled = recordPage.value < totalPages - 1,
        ) { Text(stringResource(R.string.tokens_next_page)) }
    }
}
