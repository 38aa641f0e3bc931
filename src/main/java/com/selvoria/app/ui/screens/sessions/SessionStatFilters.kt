package com.selvoria.app.ui.screens.sessions

import androidx.compose.foundation.horizontalScroll
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.material3.FilterChip
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp

/** 横向滚动的筛选标签，每个带上该筛选下的会话数（[overview] 未算出时不带）。 */
@Composable
fun SessionStatFilters(
    overview: SessionOverview?,
    filter: SessionFilter,
    onFilterSelected: (SessionFilter) -> Unit,
) {
    Row(
        modifier = Modifier.horizontalScroll(rememberScrollState()).padding(horizontal = 12.dp),
        horizontalArrangement = Arrangement.spacedBy(8.dp),
    ) {
        SessionFilter.entries.forEach { f ->
            val label = stringResource(f.labelResId)
            FilterChip(
                selected = f == filter,
                onClick = { onFilterSelected(f) },
                label = { Text(overview?.let { "$label ${it.count(f)}" } ?: label) },
            )
        }
    }
}
