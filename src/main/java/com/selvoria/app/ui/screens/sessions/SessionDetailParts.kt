/*
 * Small composables that the session detail screen and its sections share: single-choice chip
 * rows, toggle chips, label/value lines, prompt editors, reply style and plot outline dialogs, and
 * the icons for the top bar. All are stateless except the two dialogs, which keep their own draft
 * text and hand it back trimmed only on confirm. The auto state interval and share expiry
 * selectors map fixed numbers to string resources and reuse OptionChips.
 */
package com.selvoria.app.ui.screens.sessions

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ExperimentalLayoutApi
import androidx.compose.foundation.layout.FlowRow
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.width
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material.icons.filled.Check
import androidx.compose.material.icons.filled.Delete
import androidx.compose.material.icons.filled.IosShare
import androidx.compose.material.icons.filled.Save
import androidx.compose.material3.AssistChip
import androidx.compose.material3.AssistChipDefaults
import androidx.compose.material3.FilterChip
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.style.TextDecoration
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import com.selvoria.app.R
import com.selvoria.app.ui.screens.extensions.FormDialog
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

// 会话详情页各区块共用的小部件。

/** 单选的一排标签，[options] 为值与显示的文字。 */
@OptIn(ExperimentalLayoutApi::class)
@Composable
internal fun <T> OptionChips(options: List<Pair<T, String>>, selected: T, onSelect: (T) -> Unit) {
    // A chip is highlighted when its value equals selected. A value missing from options
    // highlights no chip, and duplicate values would highlight together.
    FlowRow(horizontalArrangement = Arrangement.spacedBy(6.dp)) {
        options.forEach { (value, label) ->
            FilterChip(selected = selected == value, onClick = { onSelect(value) }, label = { Text(label) })
        }
    }
}

/** 开关标签：[label] 随开关换文字，开着时带勾。 */
@Composable
internal fun ToggleChipRow(label: String, checked: Boolean, onToggle: () -> Unit, modifier: Modifier = Modifier) {
    // When checked is false no leading icon is passed, so the chip shows no check mark.
    FilterChip(
        selected = checked, onClick = onToggle, label = { Text(label) }, modifier = modifier,
        leadingIcon = if (checked) ({ Icon(Icons.Filled.Check, contentDescription = null) }) else null,
    )
}

/**
 * The fixed 96 dp label column lines values up across consecutive rows; the value takes the
 * remaining width.
 */
@Composable
internal fun DetailLine(label: String, value: String) {
    Row(Modifier.fillMaxWidth()) {
        Text(label, Modifier.width(96.dp), style = MaterialTheme.typography.bodySmall, color = MaterialTheme.colorScheme.onSurfaceVariant)
        Text(value, Modifier.weight(1f), style = MaterialTheme.typography.bodySmall)
    }
}

/**
 * Holds no state: the fields show item's values and every edit goes through the callbacks. The
 * caller must write changes back into item, or typing will not appear.
 */
@Composable
internal fun CustomPromptEditor(item: CustomPromptItem, onTitleChange: (String) -> Unit, onContentChange: (String) -> Unit, onDelete: () -> Unit) {
    Column {
        Row {
            OutlinedTextField(item.title, onTitleChange, Modifier.weight(1f), singleLine = true,
                label = { Text(stringResource(R.string.sessions_detail_title_field)) })
            IconButton(onClick = onDelete) { DeleteIcon(stringResource(R.string.common_delete)) }
        }
        OutlinedTextField(item.content, onContentChange, Modifier.fillMaxWidth(), minLines = 2,
            label = { Text(stringResource(R.string.sessions_detail_content_field)) })
    }
}

/** 提示词栈的一块：优先级、键与长度；被禁用的划掉。 */
@Composable
internal fun PromptStackChip(item: PromptStackItem, isDisabled: Boolean, onClick: () -> Unit) {
    // Example: priority 10, key system and length 240 give "10 · system (240)". A disabled block
    // gets struck-through text and the error color, and the chip spans the full width.
    AssistChip(
        onClick = onClick, modifier = Modifier.fillMaxWidth(),
        label = {
            Text("${item.priority} · ${item.key} (${item.length})", textDecoration = if (isDisabled) TextDecoration.LineThrough else null)
        },
        colors = if (isDisabled) AssistChipDefaults.assistChipColors(labelColor = MaterialTheme.colorScheme.error) else AssistChipDefaults.assistChipColors(),
    )
}

/**
 * Takes the State itself and reads value here, so only this text recomposes when the style
 * changes. A blank style shows the unset text.
 */
@Composable
internal fun PlotChoiceStyleLabel(style: State<String>) {
    Text(style.value.ifBlank { stringResource(R.string.sessions_detail_style_unset) })
}

/** 回复风格：预设或自填；存的是风格的文字，剧情选项的提示词照抄它。 */
@Composable
internal fun PlotStylePickerDialog(current: String, onSelected: (String) -> Unit, onDismiss: () -> Unit) {
    // The draft is remembered once, so a change to current while the dialog is open does not
    // overwrite what the user typed.
    val text = remember { mutableStateOf(current) }
    val presets = listOf(R.string.sessions_detail_style_daily, R.string.sessions_detail_style_dramatic,
        R.string.sessions_detail_style_suspense, R.string.sessions_detail_style_sweet).map { stringResource(it) }
    // The third argument sends the trimmed draft, so an all-space entry arrives as an empty
    // string, the same as the default choice.
    FormDialog(stringResource(R.string.sessions_detail_edit_reply_style), onDismiss, { onSelected(text.value.trim()) }) {
        Text(stringResource(R.string.sessions_detail_reply_style_desc), style = MaterialTheme.typography.bodySmall)
        // The choices are an empty string for the default, plus each preset with its own text as
        // the value. Picking one replaces the draft, and typing a preset's exact text highlights
        // that chip.
        OptionChips(listOf("" to stringResource(R.string.sessions_detail_style_default)) + presets.map { it to it }, text.value) { text.value = it }
        OutlinedTextField(text.value, { text.value = it }, Modifier.fillMaxWidth(), singleLine = true,
            label = { Text(stringResource(R.string.sessions_detail_style_custom)) })
    }
}

@Composable
internal fun PlotOutlineLabel(outline: State<String>) {
    // A 120-character outline passes 120 to the format string; a blank outline shows the unset
    // text.
    Text(if (outline.value.isBlank()) stringResource(R.string.sessions_detail_plot_outline_unset)
        else stringResource(R.string.sessions_detail_plot_outline_chars, outline.value.length))
}

@Composable
internal fun PlotOutlineEditorDialog(current: String, onOutlineChanged: (String) -> Unit, onDismiss: () -> Unit) {
    val text = remember { mutableStateOf(current) }
    FormDialog(stringResource(R.string.sessions_detail_edit_plot_outline), onDismiss, { onOutlineChanged(text.value.trim()) }) {
        Text(stringResource(R.string.sessions_detail_plot_outline_desc), style = MaterialTheme.typography.bodySmall)
        OutlinedTextField(text.value, { text.value = it }, Modifier.fillMaxWidth(), minLines = 4,
            placeholder = { Text(stringResource(R.string.sessions_detail_plot_outline_hint)) })
        // Clearing only empties the draft. Nothing reaches onOutlineChanged until confirm, which
        // then passes an empty string.
        TextButton(onClick = { text.value = "" }) { Text(stringResource(R.string.sessions_detail_plot_outline_clear)) }
    }
}

/** 0 跟随全局，-1 关闭，n 每 n 轮更新一次角色状态。 */
@Composable
internal fun AutoStateIntervalSelector(autoStateInterval: Int, onIntervalChanged: (Int) -> Unit) {
    // Values between these, such as 4, have no chip, so a stored 4 shows nothing selected.
    val options = listOf(0 to R.string.sessions_detail_interval_global, -1 to R.string.sessions_detail_interval_off,
        1 to R.string.sessions_detail_interval_every_1, 2 to R.string.sessions_detail_interval_every_2,
        3 to R.string.sessions_detail_interval_every_3, 5 to R.string.sessions_detail_interval_every_5,
        8 to R.string.sessions_detail_interval_every_8, 10 to R.string.sessions_detail_interval_every_10)
    OptionChips(options.map { (n, id) -> n to stringResource(id) }, autoStateInterval, onIntervalChanged)
}

@Composable
internal fun ShareExpirySelector(selectedDays: Int, onSelect: (Int) -> Unit) {
    // Each value is a number of days paired with its label.
    val options = listOf(1 to R.string.sessions_detail_expiry_1d, 7 to R.string.sessions_detail_expiry_7d,
        30 to R.string.sessions_detail_expiry_30d, 90 to R.string.sessions_detail_expiry_90d, 365 to R.string.sessions_detail_expiry_365d)
    OptionChips(options.map { (n, id) -> n to stringResource(id) }, selectedDays, onSelect)
}

/** [seconds] 是 Unix 时间（秒）。 */
internal fun formatPublicExpiresAt(seconds: Double): String =
    SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.getDefault()).format(Date((seconds * 1000).toLong()))

/**
 * Long titles are cut to one line and end in an ellipsis.
 */
@Composable
internal fun DetailTitle(text: String) = Text(text, maxLines = 1, overflow = TextOverflow.Ellipsis)

@Composable
internal fun BackNavigationIcon(onBack: () -> Unit, desc: String) {
    // desc is the content description announced for the back button.
    IconButton(onClick = onBack) { Icon(Icons.AutoMirrored.Filled.ArrowBack, contentDescription = desc) }
}

/**
 * Export uses the share glyph, and desc labels it for accessibility.
 */
@Composable
internal fun ExportIcon(desc: String) = Icon(Icons.Filled.IosShare, contentDescription = desc)

@Composable
internal fun SaveIcon(desc: String) = Icon(Icons.Filled.Save, contentDescription = desc)

@Composable
internal fun DeleteIcon(desc: String) = Icon(Icons.Filled.Delete, contentDescription = desc)
