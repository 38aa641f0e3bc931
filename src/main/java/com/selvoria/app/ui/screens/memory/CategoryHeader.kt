/*
 * Renders one lazy-list item that titles a group of memory files, looking the category key up in
 * CATEGORY_LABELS for a string resource and counting the files passed in.
 */
package com.selvoria.app.ui.screens.memory

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.ui.res.stringResource

import com.selvoria.app.R
import com.selvoria.app.data.model.MemoryFile
import com.selvoria.app.ui.components.SectionHeader

// Section header of a memory category; unknown categories show their raw key.
internal class CategoryHeader(
    private val category: String,
    private val list: List<MemoryFile>,
) : @Composable (LazyItemScope) -> Unit { @Composable override fun invoke(scope: LazyItemScope) {

    // A key not in the map gives null, which triggers the fallback below.
    val labelRes = CATEGORY_LABELS[category]
    // The subtitle puts list.size into memory_count_format, so an empty list still gets a header
    // showing zero.
    SectionHeader(title = labelRes?.let { stringResource(id = it) } ?: category, subtitle = stringResource(R.string.memory_count_format, list.size))
}
}
