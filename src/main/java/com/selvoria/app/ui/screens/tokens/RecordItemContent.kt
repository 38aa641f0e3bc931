/*
 * Lazy list item that draws one token record through TokenRecordCard, ignoring the item scope.
 */
package com.selvoria.app.ui.screens.tokens

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable

internal class RecordItemContent(
    private val record: TokenRecordUi
) : @Composable (LazyItemScope) -> Unit {
    @Composable
    override fun invoke(scope: LazyItemScope) {
        TokenRecordCard(record)
    }
}
