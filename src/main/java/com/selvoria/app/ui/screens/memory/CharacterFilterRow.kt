/*
 * Builds the character filter bar as one lazy-list item. Chip clicks only call
 * viewModel.selectCharacter, and each chip reads selectedChar to decide whether it is lit, so the
 * highlight changes only when the view model updates that state.
 */
package com.selvoria.app.ui.screens.memory

import androidx.compose.foundation.horizontalScroll
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.foundation.rememberScrollState
import androidx.compose.material3.FilterChip
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp

import com.selvoria.app.R
import java.util.LinkedHashMap

// Horizontally scrolling chips: one for "all characters" (null) and one per character.
internal class CharacterFilterRow(
    private val viewModel: MemoryViewModel,
    private val characterOptions: LinkedHashMap<String, String>,
    private val selectedChar: State<String?>,
) : @Composable (LazyItemScope) -> Unit { @Composable override fun invoke(scope: LazyItemScope) {

    // The remembered scroll state keeps the row's offset across recompositions.
    Row(modifier = Modifier.fillMaxWidth().horizontalScroll(rememberScrollState()), horizontalArrangement = Arrangement.spacedBy(8.dp)) {
        // A null selection means no character filter, so this chip is lit only while selectedChar
        // holds null.
        FilterChip(
            selected = selectedChar.value == null,
            onClick = {
                viewModel.selectCharacter(null) },
            label = { Text(stringResource(R.string.memory_filter_all)) }
        )
        // LinkedHashMap iterates in insertion order, so chips keep that order; each key is the id
        // sent on click, each value the shown name.
        for ((id, name) in characterOptions) {
            FilterChip(
                selected = selectedChar.value == id,
                onClick = { viewModel.selectCharacter(id) },
                label = { FilterChipLabel(name)() }
            )
        }
    }
}
}
