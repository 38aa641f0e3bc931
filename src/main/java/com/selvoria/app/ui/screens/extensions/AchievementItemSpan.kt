/*
 * Turns a per-item grid span function into a lookup by index: it reads the item at that index from
 * items and passes it on with the scope unchanged.
 */
package com.selvoria.app.ui.screens.extensions

import androidx.compose.foundation.lazy.grid.GridItemSpan
import androidx.compose.foundation.lazy.grid.LazyGridItemSpanScope

class AchievementItemSpan(private val span: (LazyGridItemSpanScope, Any?) -> GridItemSpan, val items: List<Any?>) : (LazyGridItemSpanScope, Int) -> GridItemSpan {
    override fun invoke(scope: LazyGridItemSpanScope, index: Int): GridItemSpan {
        return span(scope, items[index])
    }
}
