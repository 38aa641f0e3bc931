/*
 * Renders a save button that reads three text fields held in shared MutableState and parses them
 * as daily limit, weekly limit and timeout. It passes the numbers to onSave, or calls onInvalid if
 * any field fails. The button is disabled while loading or saving, and its label switches to a
 * saving text during a save.
 */
package com.selvoria.app.ui.screens.aiconfig

import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import androidx.compose.ui.res.stringResource
import com.selvoria.app.R

internal class FailoverDetailSaveButton(
    private val dailyLimitText: MutableState<String>,
    private val weeklyLimitText: MutableState<String>,
    private val timeoutText: MutableState<String>,
    private val onSave: (Long, Long, Int) -> Unit,
    private val onInvalid: () -> Unit,
    private val loading: Boolean,
    private val saving: Boolean,
) {
    @Composable
    operator fun invoke() {
        // The lambda is remembered per state holder and callback, so it reads the field values at
        // click time, not at composition.
        val onClick = remember(dailyLimitText, weeklyLimitText, timeoutText, onSave, onInvalid) {
            {
                // A blank field means 0 (no limit). Input that is not a whole number, or is negative,
                // is refused through onInvalid; toIntOrNull also returns null on overflow.
                val dailyLimit = dailyLimitText.value.trim().ifEmpty { "0" }.toLongOrNull()
                val weeklyLimit = weeklyLimitText.value.trim().ifEmpty { "0" }.toLongOrNull()
                val timeout = timeoutText.value.trim().ifEmpty { "0" }.toIntOrNull()
                // Example: daily "10", weekly "", timeout "-1" parse to 10, 0 and -1, so onInvalid
                // runs and onSave is skipped.
                if (dailyLimit == null || weeklyLimit == null || timeout == null || dailyLimit < 0 || weeklyLimit < 0 || timeout < 0) {
                    onInvalid()
                } else {
                    onSave(dailyLimit, weeklyLimit, timeout)
                }
            }
        }
        TextButton(
            onClick = onClick,
            enabled = !loading && !saving,
        ) {
            val saveTextRes = if (saving) {
                R.string.failover_saving
            } else {
                R.string.common_save
            }
            Text(stringResource(id = saveTextRes))
        }
    }
}
