/*
 * Shows a clear icon in the search bar only while the query has at least one character; tapping it
 * calls setSearchQuery with an empty string. Reading searchQuery.value here makes the button
 * appear or vanish as the query changes.
 */
package com.selvoria.app.ui.screens.memory

import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Clear
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import androidx.compose.runtime.remember
import androidx.compose.ui.res.stringResource
import com.selvoria.app.R

// ── Search bar
internal class ClearSearchButton(
    private val viewModel: MemoryViewModel,
    private val searchQuery: State<String>,
) {
    @Composable
    operator fun invoke() {
        if (searchQuery.value.length > 0) {
            // Keyed on viewModel, so the same lambda is reused across recompositions until the
            // view model changes.
            val onClear: () -> Unit = remember(viewModel) {
                { viewModel.setSearchQuery("") }
            }
            IconButton(
                onClick = onClear,
                content = {
                    Icon(Icons.Default.Clear, contentDescription = stringResource(R.string.common_clear))
                },
            )
        }
    }

}
