/*
 * Draws the list item above the legacy long-term memories, with a fixed title and a count of the
 * entries.
 */
package com.selvoria.app.ui.screens.memory

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable

import com.selvoria.app.R
import com.selvoria.app.data.model.LegacyMemory

// Section header of the legacy long-term memories.
internal class LongTermLegacyHeader(
    private val longTermLegacy: List<LegacyMemory>,
) : @Composable (LazyItemScope) -> Unit { @Composable override fun invoke(scope: LazyItemScope) {

    // The count is longTermLegacy.size put into memory_count_format, the same format
    // CategoryHeader uses, so an empty list shows zero.
    com.selvoria.app.ui.components.SectionHeader(title = androidx.compose.ui.res.stringResource(id = R.string.memory_long_term_legacy), subtitle = androidx.compose.ui.res.stringResource(id = R.string.memory_count_format, longTermLegacy.size))
}
}
