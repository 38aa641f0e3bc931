/*
 * Draws the records card header: a fixed title and a subtitle formatted from the record count, the
 * current page, the page total and the page size.
 */
package com.selvoria.app.ui.screens.tokens

import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.ui.res.stringResource

import com.selvoria.app.R
import com.selvoria.app.ui.components.SectionHeader

internal class RecordsCardContent(
    private val totalPages: Int,
    private val pageSize: Int,
    private val records: State<List<TokenRecordUi>>,
    private val recordPage: MutableState<Int>
) : @Composable (ColumnScope) -> Unit {
    @Composable
    override fun invoke(scope: ColumnScope) {
        SectionHeader(
            title = stringResource(R.string.tokens_records_title),
            subtitle = stringResource(R.string.tokens_records_subtitle, records.value.size, recordPage.value + 1, totalPages, pageSize)
        )
    }
}
