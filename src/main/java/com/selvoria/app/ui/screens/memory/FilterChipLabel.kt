/*
 * Wraps one display name as a composable lambda that CharacterFilterRow calls in a chip's label
 * slot.
 */
package com.selvoria.app.ui.screens.memory

import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.text.style.TextOverflow

// Single-line label of a character filter chip.
internal class FilterChipLabel(
    private val label: String,
) : @Composable () -> Unit { @Composable override fun invoke() {

    // Long names end in an ellipsis instead of wrapping.
    Text(label, maxLines = 1, overflow = TextOverflow.Ellipsis)
}
}
