/*
 * Adapts a per-item span function to the index-based form a lazy grid takes, looking up each
 * element by index.
 */
package com.selvoria.app.ui.screens.characters

import androidx.compose.foundation.lazy.grid.GridItemSpan
import androidx.compose.foundation.lazy.grid.LazyGridItemSpanScope

class CharactersGridItemsSpan(
    private val span: (LazyGridItemSpanScope, Any?) -> GridItemSpan,
    private val items: List<Any?>,
) : Function2<LazyGridItemSpanScope, Int, GridItemSpan> {
    override fun invoke(scope: LazyGridItemSpanScope, index: Int): GridItemSpan {
        // index must lie within items, or the lookup throws.
        return span(scope, items[index])
    }
}
