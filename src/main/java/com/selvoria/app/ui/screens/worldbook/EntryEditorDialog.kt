package com.selvoria.app.ui.screens.worldbook

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.selection.toggleable
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.FilterChip
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Switch
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import androidx.compose.runtime.mutableStateOf
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.semantics.Role
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.unit.dp
import com.google.gson.JsonArray
import com.google.gson.JsonElement
import com.google.gson.JsonParser
import com.google.gson.JsonPrimitive
import com.selvoria.app.R
import com.selvoria.app.data.model.WorldBookEntry

/**
 * 条目的编辑框，含条目的每个字段。关键词与触发来源逗号分隔；状态触发是 JSON（不是 JSON 的文本
 * 原样保存为字符串）；清空的触发字段存为空数组，这样改动时也能清掉旧值。
 */
@Composable
internal fun EntryEditorDialog(
    entry: WorldBookEntry,
    onDismiss: () -> Unit,
    onSave: (WorldBookEntry) -> Unit,
) {
    val keys = remember(entry) { mutableStateOf(entry.keys.orEmpty().joinToString(", ")) }
    val content = remember(entry) { mutableStateOf(entry.content.orEmpty()) }
    val comment = remember(entry) { mutableStateOf(entry.comment.orEmpty()) }
    val enabled = remember(entry) { mutableStateOf(entry.enabled != false) }
    val constant = remember(entry) { mutableStateOf(entry.constant == true) }
    val selective = remember(entry) { mutableStateOf(entry.selective == true) }
    val caseSensitive = remember(entry) { mutableStateOf(entry.caseSensitive == true) }
    val order = remember(entry) { mutableStateOf((entry.insertionOrder ?: 0).toString()) }
    val priority = remember(entry) { mutableStateOf((entry.priority ?: 0).toString()) }
    val position = remember(entry) { mutableStateOf(entry.position.orEmpty()) }
    val matchMode = remember(entry) { mutableStateOf(entry.matchMode ?: "any") }
    val entryType = remember(entry) { mutableStateOf(entry.entryType ?: "lore") }
    val triggerSources = remember(entry) { mutableStateOf(listText(entry.triggerSources)) }
    val stateTriggers = remember(entry) { mutableStateOf(jsonText(entry.stateTriggers)) }

    AlertDialog(
        onDismissRequest = onDismiss,
        title = { Text(stringResource(if (entry.id == null) R.string.worldbook_new_entry else R.string.worldbook_edit_entry)) },
        text = {
            Column(Modifier.heightIn(max = 520.dp).verticalScroll(rememberScrollState()), verticalArrangement = Arrangement.spacedBy(8.dp)) {
                Field(R.string.worldbook_field_keys, keys)
                Field(R.string.worldbook_field_content, content, singleLine = false)
                Field(R.string.worldbook_field_comment, comment)
                Toggle(R.string.worldbook_enabled, enabled)
                Toggle(R.string.worldbook_constant, constant)
                Toggle(R.string.worldbook_selective, selective)
                Toggle(R.string.worldbook_case_sensitive, caseSensitive)
                Field(R.string.worldbook_field_order, order, number = true)
                Field(R.string.worldbook_field_priority, priority, number = true)
                Field(R.string.worldbook_field_position, position)
                Text(stringResource(R.string.worldbook_field_match_mode))
                Row(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                    FilterChip(selected = matchMode.value == "any", onClick = { matchMode.value = "any" }, label = { Text(stringResource(R.string.worldbook_match_any)) })
                    FilterChip(selected = matchMode.value == "all", onClick = { matchMode.value = "all" }, label = { Text(stringResource(R.string.worldbook_match_all)) })
                }
                Field(R.string.worldbook_field_entry_type, entryType)
                Field(R.string.worldbook_field_trigger_sources, triggerSources)
                Field(R.string.worldbook_field_state_triggers, stateTriggers, singleLine = false)
                Text(stringResource(R.string.worldbook_state_triggers_hint))
            }
        },
        confirmButton = {
            TextButton(onClick = {
                onSave(
                    entry.copy(
                        keys = splitList(keys.value),
                        content = content.value,
                        comment = comment.value,
                        enabled = enabled.value,
                        constant = constant.value,
                        selective = selective.value,
                        caseSensitive = caseSensitive.value,
                        insertionOrder = order.value.trim().toIntOrNull() ?: 0,
                        priority = priority.value.trim().toIntOrNull() ?: 0,
                        position = position.value.trim(),
                        matchMode = matchMode.value,
                        entryType = entryType.value.trim().ifEmpty { "lore" },
                        triggerSources = JsonArray().apply { splitList(triggerSources.value).forEach { add(it) } },
                        stateTriggers = stateTriggers.value.trim().let { t ->
                            if (t.isEmpty()) JsonArray() else runCatching { JsonParser.parseString(t) }.getOrElse { JsonPrimitive(t) }
                        },
                    ),
                )
            }) { Text(stringResource(R.string.common_save)) }
        },
        dismissButton = { TextButton(onClick = onDismiss) { Text(stringResource(R.string.common_cancel)) } },
    )
}

@Composable
private fun Field(label: Int, state: MutableState<String>, singleLine: Boolean = true, number: Boolean = false) {
    OutlinedTextField(
        value = state.value,
        onValueChange = { state.value = it },
        label = { Text(stringResource(label)) },
        singleLine = singleLine,
        minLines = if (singleLine) 1 else 3,
        keyboardOptions = if (number) KeyboardOptions(keyboardType = KeyboardType.Number) else KeyboardOptions.Default,
        modifier = Modifier.fillMaxWidth(),
    )
}

@Composable
private fun Toggle(label: Int, state: MutableState<Boolean>) {
    // The whole row toggles, not only the switch.
    Row(
        Modifier.fillMaxWidth().toggleable(value = state.value, role = Role.Switch, onValueChange = { state.value = it }),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        Text(stringResource(label), modifier = Modifier.weight(1f))
        Switch(checked = state.value, onCheckedChange = null)
    }
}

/** 逗号（含全角）分隔的文本 → 去空白的非空项。 */
private fun splitList(text: String): List<String> = text.split(',', '，').map { it.trim() }.filter { it.isNotEmpty() }

/** 字符串数组显示为逗号分隔；其他 JSON 原样显示。 */
private fun listText(json: JsonElement?): String = when {
    json == null || json.isJsonNull -> ""
    json.isJsonArray -> json.asJsonArray.joinToString(", ") { if (it.isJsonPrimitive) it.asString else it.toString() }
    json.isJsonPrimitive -> json.asString
    else -> json.toString()
}

/** 空数组显示为空白，字符串显示其文本。 */
private fun jsonText(json: JsonElement?): String = when {
    json == null || json.isJsonNull -> ""
    json.isJsonArray && json.asJsonArray.isEmpty -> ""
    json.isJsonPrimitive -> json.asString
    else -> json.toString()
}
