/*
 * Wraps the records header as a lazy list item. It places a full-width GlassCard and forwards all
 * four values unchanged to RecordsCardContent, invoking it with the card's ColumnScope receiver.
 */
package com.selvoria.app.ui.screens.tokens

import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.ui.Modifier

import com.selvoria.app.ui.components.GlassCard

internal class RecordsItemContent(
    private val totalPages: Int,
    private val pageSize: Int,
    private val records: State<List<TokenRecordUi>>,
    private val recordPage: MutableState<Int>
) : @Composable (LazyItemScope) -> Unit {
    @Composable
    override fun invoke(scope: LazyItemScope) {
        // The State holders themselves are passed on, not their current values, so records and
        // recordPage are read inside the card content rather than here.
        GlassCard(modifier = Modifier.fillMaxWidth()) { RecordsCardContent(totalPages = totalPages, pageSize = pageSize, records = records, recordPage = recordPage)(this) }
    }
}
