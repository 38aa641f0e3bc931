/*
 * Two overloads of TokensDateChips draw the date controls for a lazy list item, and the parameter
 * lists decide which one a call gets. One is a row of preset range chips that pass a range key to
 * the view model. The other is a row of start and end chips that only raise picker flags. The
 * showStartPicker state is shared: the custom preset and the start chip both set it to true, and
 * the caller reads it to show the picker.
 */
package com.selvoria.app.ui.screens.tokens

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.FilterChip
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.ui.Alignment
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import com.selvoria.app.R
import androidx.compose.foundation.layout.size
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.CalendarToday
import androidx.compose.material3.AssistChip
import androidx.compose.material3.Icon
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color

/**
 * A chip is highlighted when dateRange holds its exact key. For example, "month" highlights only
 * the second chip, while null or any other string highlights none.
 */
@Composable
internal fun LazyItemScope.TokensDateChips(
    model: TokensViewModel,
    startDate: State<String?>,
    dateRange: State<String?>,
    showStartPicker: MutableState<Boolean>,
){
    Row(
        horizontalArrangement = Arrangement.spacedBy(8.dp),
        verticalAlignment = Alignment.CenterVertically
    ) {
        // The chip shows as selected only if dateRange later reads back the same literal passed to
        // setDateRange, so a key must be renamed in both places at once.
        FilterChip(
            selected = dateRange.value == "today",
            onClick = { model.setDateRange("today") },
            label = { Text(stringResource(R.string.tokens_today)) }
        )
        FilterChip(
            selected = dateRange.value == "month",
            onClick = { model.setDateRange("month") },
            label = { Text(stringResource(R.string.tokens_month)) }
        )
        FilterChip(
            selected = dateRange.value == "total",
            onClick = { model.setDateRange("total") },
            label = { Text(stringResource(R.string.tokens_total)) }
        )
        // Only the start date is checked here. Once it is set, custom is applied whether or not an
        // end date exists.
        FilterChip(
            selected = dateRange.value == "custom",
            onClick = {
                // A custom range needs a start date first; ask for one if it is missing.
                if (startDate.value == null) showStartPicker.value = true else model.setDateRange("custom")
            },
            label = { Text(stringResource(R.string.tokens_custom_range)) }
        )
    }
}

// Start and end date chips; tapping one opens the matching date picker.
@Composable
internal fun LazyItemScope.TokensDateChips(
    showStartPicker: MutableState<Boolean>,
    startDate: State<String?>,
    showEndPicker: MutableState<Boolean>,
    endDate: State<String?>,
) {
    Row(
        horizontalArrangement = Arrangement.spacedBy(8.dp),
        verticalAlignment = Alignment.CenterVertically,
        modifier = Modifier,
    ) {
        // Tapping only sets the flag to true, so whoever shows the picker must set it back to
        // false. An unset (null) date shows the select-date prompt.
        AssistChip(
            onClick = { showStartPicker.value = true },
            label = {
                TokenRangeStartLabel(startDate)
            },
            leadingIcon = {
                Icon(
                    imageVector = Icons.Filled.CalendarToday,
                    contentDescription = null,
                    modifier = Modifier.size(14.dp),
                    tint = Color.Unspecified
                )
            }
        )
        // This chip works like the start chip but uses its own flag, so nothing here stops both
        // picker flags from being true at the same time.
        AssistChip(
            onClick = { showEndPicker.value = true },
            label = {
                TokenRangeEndLabel(endDate)
            },
            leadingIcon = {
                Icon(
                    imageVector = Icons.Filled.CalendarToday,
                    contentDescription = null,
                    modifier = Modifier.size(14.dp),
                    tint = Color.Unspecified
                )
            }
        )
    }
}
