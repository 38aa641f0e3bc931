/*
 * Draws the heading of the short-term legacy section, passing a localized title and a formatted
 * entry count to SectionHeader.
 */
package com.selvoria.app.ui.screens.memory

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.ui.res.stringResource
import com.selvoria.app.R
import com.selvoria.app.data.model.LegacyMemory
import com.selvoria.app.ui.components.SectionHeader

/**
 * Only the list's size is used, read on each composition, so an empty list shows a count of zero.
 */
internal class ShortTermLegacyHeader(
    private val shortTermLegacy: List<LegacyMemory>
) : @Composable (LazyItemScope) -> Unit {
    @Composable
    override fun invoke(scope: LazyItemScope) {
        // Header of the short-term legacy section with the number of entries
        SectionHeader(
            stringResource(R.string.memory_short_term_legacy),
            subtitle = stringResource(R.string.memory_count_format, shortTermLegacy.size),
        )
    }

}
