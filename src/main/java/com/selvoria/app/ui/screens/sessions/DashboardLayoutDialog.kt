/*
 * Lets the user reorder dashboard widgets and choose which ones are shown, inside a dialog. The
 * order and hidden set are copied into remembered state when the dialog first composes, edited
 * through the checkbox and arrow callbacks, and passed to onSave only when Save is pressed. Reset
 * passes the default order with nothing hidden. The copies are remembered without keys, so new
 * order or hidden arguments during the dialog's lifetime are ignored.
 */
package com.selvoria.app.ui.screens.sessions

import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.KeyboardArrowDown
import androidx.compose.material.icons.filled.KeyboardArrowUp
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Checkbox
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.mutableStateMapOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.toMutableStateList
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import com.selvoria.app.R

/**
 * 自定义看板布局：上移/下移组件、勾选显示与否；保存时交出新的顺序与隐藏的组件，重置回默认。
 * 改动先作用于副本，取消即放弃。
 */
@Composable
fun DashboardLayoutDialog(
    order: List<String>,
    hidden: Set<String>,
    onSave: (List<String>, Set<String>) -> Unit,
    onDismiss: () -> Unit,
) {
    val currentOrder = remember { order.toMutableStateList() }
    // true marks a widget as hidden, and an id absent from the map counts as shown. Save keeps
    // only the true entries, so a widget unchecked and then checked again drops out of the hidden
    // set.
    val hiddenState = remember { mutableStateMapOf<String, Boolean>().apply { hidden.forEach { put(it, true) } } }
    AlertDialog(
        onDismissRequest = onDismiss,
        title = { Text(stringResource(R.string.stats_layout_title)) },
        text = {
            Column(Modifier.heightIn(max = 420.dp).verticalScroll(rememberScrollState())) {
                Text(stringResource(R.string.stats_layout_subtitle))
                currentOrder.forEachIndexed { index, id ->
                    Row(verticalAlignment = Alignment.CenterVertically) {
                        // The checkbox is checked when the widget is visible, which is the inverse
                        // of its hidden flag.
                        Checkbox(checked = hiddenState[id] != true, onCheckedChange = ItemVisibilityChange(hiddenState, id))
                        Text(stringResource(dashboardWidgetTitle(id)), modifier = Modifier.weight(1f))
                        // The move callbacks capture this composition's index. Each move
                        // recomposes the list, so the next tap uses fresh indices.
                        IconButton(onClick = MoveItemUp(index, currentOrder, id)) {
                            Icon(Icons.Filled.KeyboardArrowUp, contentDescription = stringResource(R.string.stats_move_up))
                        }
                        IconButton(onClick = MoveItemDown(index, currentOrder, id)) {
                            Icon(Icons.Filled.KeyboardArrowDown, contentDescription = stringResource(R.string.stats_move_down))
                        }
                    }
                }
            }
        },
        confirmButton = {
            TextButton(onClick = { onSave(currentOrder.toList(), hiddenState.filterValues { it }.keys) }) {
                Text(stringResource(R.string.common_save))
            }
        },
        dismissButton = {
            Row {
                // Reset saves the default layout straight away through onSave instead of refilling
                // the dialog's copies.
                TextButton(onClick = { onSave(DEFAULT_DASHBOARD_WIDGETS, emptySet()) }) { Text(stringResource(R.string.stats_reset_layout)) }
                TextButton(onClick = onDismiss) { Text(stringResource(R.string.common_cancel)) }
            }
        },
    )
}
