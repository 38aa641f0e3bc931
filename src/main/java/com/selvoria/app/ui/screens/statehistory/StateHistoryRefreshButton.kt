/*
 * Draws a refresh icon button that asks the state history view model to refresh when tapped.
 */
package com.selvoria.app.ui.screens.statehistory

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Refresh
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.runtime.Composable
import androidx.compose.ui.res.stringResource
import com.selvoria.app.R

@Composable
internal fun RowScope.StateHistoryRefreshButton(vm: StateHistoryViewModel) {
    // Wrapping the call in a lambda stops vm.refresh() from running during composition, so it runs
    // only on click.
    val function: () -> Unit = { vm.refresh() }
    IconButton(
        onClick = function,
        content = {
            Icon(
                imageVector = Icons.Filled.Refresh,
                contentDescription = stringResource(R.string.state_history_refresh),
            )
        },
    )
}
