/*
 * Shows a section header whose title is the search-results string and whose subtitle puts the
 * current result count into a formatted string resource.
 */
package com.selvoria.app.ui.screens.extensions

import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import androidx.compose.ui.res.stringResource

import com.selvoria.app.R
import com.selvoria.app.data.model.KnowledgeSearchResult
import com.selvoria.app.ui.components.SectionHeader

// ── Search results header ────────────────────────────────────────

@Composable
fun SearchResultsHeaderItem(searchResults: State<List<KnowledgeSearchResult>>) {
    SectionHeader(
        title = stringResource(R.string.knowledge_search_results),
        subtitle = stringResource(R.string.knowledge_search_count, searchResults.value.size),
    )
}
