/*
 * Links two mutable filter states to AchievementFilters. It passes each current value along with a
 * callback that writes the chosen value back into that state.
 */
package com.selvoria.app.ui.screens.extensions

import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState

import com.selvoria.app.data.local.AchievementManager

@Composable
internal fun FilterItem(
    statusFilter: MutableState<AchievementStatusFilter>,
    typeFilter: MutableState<AchievementManager.Target.Metric?>,
) {
    AchievementFilters(
        statusFilter.value,
        { statusFilter.value = it },
        typeFilter.value,
        { typeFilter.value = it },
    )
}
