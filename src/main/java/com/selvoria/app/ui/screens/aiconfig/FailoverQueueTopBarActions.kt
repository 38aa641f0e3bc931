/*
 * Supplies the two trailing buttons of the failover queue top bar as a RowScope extension, so the
 * caller invokes it inside a top bar's actions row. Refresh re-reads the queue through the view
 * model. Reset clears health for every model, which then reloads the queue itself.
 */
package com.selvoria.app.ui.screens.aiconfig

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Refresh
import androidx.compose.material.icons.filled.RestartAlt
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.res.stringResource
import com.selvoria.app.R

internal class FailoverQueueTopBarActions(
    private val vm: FailoverQueueViewModel,
) {
    @Composable
    operator fun RowScope.invoke() {
        // Remembered per vm, so onClick keeps one reference across recompositions and changes only
        // with vm.
        val onRefresh = remember(vm) {
            // A bound reference to load, which reads purpose when it is tapped, so it always
            // refreshes the purpose selected at that moment.
            vm::load
        }
        IconButton(
            enabled = true,
            onClick = onRefresh,
        ) {
            Icon(Icons.Filled.Refresh, contentDescription = stringResource(R.string.failover_refresh))
        }
        // Same keying as refresh.
        val onReset = remember(vm) {
            { vm.reset() }
        }
        IconButton(
            enabled = true,
            onClick = onReset,
        ) {
            Icon(Icons.Filled.RestartAlt, contentDescription = stringResource(R.string.failover_reset_all))
        }
    }
}
