/*
 * Renders the advanced settings block of a session detail screen inside a column: a plot-mode
 * toggle, controls that exist only while plot mode is on, and an auto-state interval selector.
 * Every value is read from the State parameters, and every change is written to the matching
 * property on vm, so the screen redraws when the caller's State reflects the new value. Whether
 * the reply-style and plot-outline dialogs are open is held in local remembered flags, not in vm.
 */
package com.selvoria.app.ui.screens.sessions

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp

import com.selvoria.app.R
import com.selvoria.app.ui.components.SectionHeader

@Composable
internal fun ColumnScope.advancedSection(
    advancedTitle: String,
    plotModeOnLabel: String,
    plotModeOffLabel: String,
    vm: SessionDetailViewModel,
    plotMode: State<Boolean>,
    realtimeSyncOnLabel: String,
    realtimeSyncOffLabel: String,
    plotRealTimeSync: State<Boolean>,
    autoStateIntervalLabel: String,
    replyStyleLabel: String,
    plotChoiceStyle: State<String>,
    plotOutline: State<String>,
    autoStateInterval: State<Int>,
) {
    SectionHeader(title = advancedTitle)
    Spacer(modifier = Modifier.height(8.dp))
    // The label and checked state both follow plotMode; the click writes the negation of the value
    // read at click time into vm.plotMode, and remember keyed on vm and plotMode keeps one lambda
    // across recompositions until either changes.
    ToggleChipRow(
        label = if (plotMode.value) plotModeOnLabel else plotModeOffLabel,
        checked = plotMode.value,
        onToggle = remember(vm, plotMode) { { vm.plotMode.value = !plotMode.value } },
        modifier = Modifier.fillMaxWidth(),
    )
    // 仅在剧情模式下显示实时同步、回复风格和局势
    if (plotMode.value) {
        Spacer(modifier = Modifier.height(8.dp))
        // Same pattern as the plot-mode toggle, writing the negated plotRealTimeSync value into
        // vm.plotRealTimeSync.
        ToggleChipRow(
            label = if (plotRealTimeSync.value) realtimeSyncOnLabel else realtimeSyncOffLabel,
            checked = plotRealTimeSync.value,
            onToggle = remember(vm, plotRealTimeSync) { { vm.plotRealTimeSync.value = !plotRealTimeSync.value } },
            modifier = Modifier.fillMaxWidth(),
        )
        Spacer(modifier = Modifier.height(8.dp))
        // 回复风格：标签 + 当前值按钮，单击本地状态展开选择
        val showReplyStylePicker = remember { mutableStateOf(false) }
        Row(modifier = Modifier.fillMaxWidth(), verticalAlignment = Alignment.CenterVertically, horizontalArrangement = Arrangement.Start) {
            Text(text = replyStyleLabel, style = MaterialTheme.typography.bodyMedium, color = MaterialTheme.colorScheme.onSurface, modifier = Modifier.weight(1f))
            OutlinedButton(onClick = { showReplyStylePicker.value = true }) {
                PlotChoiceStyleLabel(plotChoiceStyle)
            }
        }
        if (showReplyStylePicker.value) {
            val current = plotChoiceStyle.value
            // Picking a style stores it in vm and closes the dialog in one call; only vm is a key,
            // because the captured flag object stays the same while this branch is composed.
            val onSelected = remember(vm) {
                { style: String ->
                    vm.plotChoiceStyle.value = style
                    showReplyStylePicker.value = false
                }
            }
            // Dismissing only closes the dialog and leaves vm.plotChoiceStyle as it was.
            val onDismiss = remember { { showReplyStylePicker.value = false } }
            PlotStylePickerDialog(current = current, onSelected = onSelected, onDismiss = onDismiss)
        }
        Spacer(modifier = Modifier.height(8.dp))
        // 局势：标签 + 当前值按钮，单击本地状态展开编辑
        val showPlotOutlineEditor = remember { mutableStateOf(false) }
        Row(modifier = Modifier.fillMaxWidth(), verticalAlignment = Alignment.CenterVertically, horizontalArrangement = Arrangement.Start) {
            Text(text = stringResource(R.string.sessions_detail_plot_outline), style = MaterialTheme.typography.bodyMedium, color = MaterialTheme.colorScheme.onSurface, modifier = Modifier.weight(1f))
            OutlinedButton(onClick = { showPlotOutlineEditor.value = true }) {
                PlotOutlineLabel(plotOutline)
            }
        }
        if (showPlotOutlineEditor.value) {
            val current = plotOutline.value
            // Confirming an outline writes it to vm.plotOutline and closes the editor, while
            // dismissing closes it without writing.
            val onOutlineChanged = remember(vm) {
                { outline: String ->
                    vm.plotOutline.value = outline
                    showPlotOutlineEditor.value = false
                }
            }
            val onDismiss = remember { { showPlotOutlineEditor.value = false } }
            PlotOutlineEditorDialog(current = current, onOutlineChanged = onOutlineChanged, onDismiss = onDismiss)
        }
    }
    // The interval selector sits outside the plot-mode branch, so it shows whether plot mode is on
    // or off.
    Spacer(modifier = Modifier.height(12.dp))
    Text(text = autoStateIntervalLabel, style = MaterialTheme.typography.bodyMedium, color = MaterialTheme.colorScheme.onSurface)
    Spacer(modifier = Modifier.height(4.dp))
    // The selector gets a plain Int snapshot of autoStateInterval, and each chosen interval is
    // written straight to vm.autoStateInterval.
    AutoStateIntervalSelector(
        autoStateInterval = autoStateInterval.value,
        onIntervalChanged = remember(vm) { { interval: Int -> vm.autoStateInterval.value = interval } },
    )
}
