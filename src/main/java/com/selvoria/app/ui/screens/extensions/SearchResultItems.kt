/*
 * Extension on LazyListScope that adds one SearchResultCard row per result, in list order; an
 * empty list adds no rows.
 */
package com.selvoria.app.ui.screens.extensions

import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.foundation.lazy.items

import com.selvoria.app.data.model.KnowledgeSearchResult

// ── Search result list ───────────────────────────────────────────

fun LazyListScope.searchResultItems(results: List<KnowledgeSearchResult>) {
    items(results) { result ->
        SearchResultCard(result)
    }
}
