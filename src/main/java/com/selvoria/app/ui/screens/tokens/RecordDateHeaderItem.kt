/*
 * Lazy list item that shows a date header. date is nullable, but the !! asserts it, throwing when
 * null.
 */
package com.selvoria.app.ui.screens.tokens

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable

internal class RecordDateHeaderItem(
    private val date: String?
) : @Composable (LazyItemScope) -> Unit {
    @Composable
    override fun invoke(scope: LazyItemScope) {
        TokenRecordDateHeader(date!!)
    }
}
