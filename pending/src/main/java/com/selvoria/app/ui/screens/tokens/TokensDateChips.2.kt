package com.selvoria.app.ui.screens.tokens

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.CalendarToday
import androidx.compose.material3.AssistChip
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp

// Start and end date chips; tapping one opens the matching date picker.
@Composable
internal fun LazyItemScope.TokensDateChips(
    showStartPicker: MutableState<Boolean>,
    startDate: State<String>,
    showEndPicker: MutableState<Boolean>,
    endDate: State<String>,
) {
    Row(
        horizontalArrangement = Arrangement.spacedBy(8.dp),
        verticalAlignment = Alignment.CenterVertically,
        modifier = Modifier,
    ) {
        // Tapping only sets the flag to true, so whoever shows the picker must set it back to
        // false. An empty date shows the fallback label rather than a bare prefix.
        AssistChip(
            onClick = { showStartPicker.value = true },
            label = {
                Text(
                    "Реш: " + startDate.value.ifEmpty {
                        "С"
                    },
                    style = MaterialTheme.typography.labelSmall
                )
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
        // Same pattern as the start chip, bound to the end flag and date.
        AssistChip(
            onClick = { showEndPicker.value = true },
            label = {
                Text(
                    "По: " + endDate.value.ifEmpty {
                        "Конец"
                    },
                    style = MaterialTheme.typography.labelSmall
                )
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
