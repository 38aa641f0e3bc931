/*
 * Shows the range-start text by filling the tokens_range_start string with the start date, or with
 * the select-date prompt while it is null.
 */
package com.selvoria.app.ui.screens.tokens

import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import androidx.compose.ui.res.stringResource
import com.selvoria.app.R

@Composable
internal fun TokenRangeStartLabel(startDate: State<String?>) {
    Text(stringResource(R.string.tokens_range_start, startDate.value ?: stringResource(R.string.tokens_select_date)))
}
