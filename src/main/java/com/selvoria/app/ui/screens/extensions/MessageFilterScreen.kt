/*
 * Shows the message filter screen: a global on/off switch, the rule list, a form dialog and a
 * delete confirmation. The global flag and rules come from `MessageFilterViewModel`. Which rule is
 * being edited or deleted, and whether the form is open, live in local state shared with the item
 * content. The form edits one whole `MessageFilterRule` copy held in a single state value. It
 * checks regex rules by compiling them and allows saving only a non-empty, valid pattern.
 */
package com.selvoria.app.ui.screens.extensions

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Add
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.FilterChip
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Switch
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.material3.TopAppBar
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import androidx.lifecycle.viewmodel.compose.viewModel
import com.selvoria.app.R
import com.selvoria.app.data.model.MessageFilterRule
import com.selvoria.app.ui.components.EmptyState
import com.selvoria.app.ui.components.ErrorBanner
import com.selvoria.app.ui.components.GlassCard
import com.selvoria.app.ui.components.LoadingOverlay

/** 消息过滤页：总开关、规则列表、新增 / 编辑（类型、匹配、动作、对象、范围、启用）与删除确认。 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun MessageFilterScreen(onNavigateBack: () -> Unit) {
    val vm: MessageFilterViewModel = viewModel()
    val list by vm.list.collectAsState()
    val loading by vm.loading.collectAsState()
    val error by vm.error.collectAsState()
    val globalEnabled by vm.globalEnabled.collectAsState()
    // A null value means a new rule. The Add action clears it before opening the form.
    val editing = remember { mutableStateOf<MessageFilterRule?>(null) }
    val showForm = remember { mutableStateOf(false) }
    val deleteTarget = remember { mutableStateOf<MessageFilterRule?>(null) }
    Scaffold(
        topBar = {
            TopAppBar(
                title = { Text(stringResource(R.string.msgfilter_title)) },
                navigationIcon = { TopBarNavigationIcon(onNavigateBack)() },
                actions = {
                    IconButton(onClick = { editing.value = null; showForm.value = true }) { Icon(Icons.Filled.Add, stringResource(R.string.msgfilter_new)) }
                },
            )
        },
    ) { padding ->
        Box(Modifier.fillMaxSize().padding(padding)) {
            LazyColumn(contentPadding = PaddingValues(16.dp), verticalArrangement = Arrangement.spacedBy(12.dp)) {
                // The global switch is the first list item, so it scrolls with the rules and still
                // shows when there are no rules.
                item {
                    Row(verticalAlignment = Alignment.CenterVertically) {
                        Text(stringResource(if (globalEnabled) R.string.msgfilter_global_on else R.string.msgfilter_global_off), Modifier.weight(1f))
                        // The switch's new value is passed straight to the view model.
                        Switch(checked = globalEnabled, onCheckedChange = vm::setGlobalEnabled)
                    }
                }
                error?.let { item { ErrorBanner(it, onDismiss = vm::clearError) } }
                // Drawn inside the list below the switch, and only once loading has ended with no
                // rules.
                if (list.isEmpty() && !loading) item { EmptyState(stringResource(R.string.msgfilter_empty_title), stringResource(R.string.msgfilter_empty_hint)) }
                items(
                    count = list.size,
                    key = ItemKey({ (it as MessageFilterRule).id ?: it.hashCode() }, list),
                    contentType = MessageFilterContentType(NullItemContentType, list),
                ) { index -> MessageFilterItemContent(list, editing, showForm, deleteTarget)(this, index) }
            }
            LoadingOverlay(isVisible = loading)
        }
    }
    // Saving hands the rule to the view model and closes the form at once.
    if (showForm.value) FilterRuleFormDialog(editing.value, onDismiss = { showForm.value = false }) { vm.save(it); showForm.value = false }
    // Delete is sent only for a rule that has an id. The dialog closes either way.
    deleteTarget.value?.let { rule ->
        AlertDialog(
            onDismissRequest = { deleteTarget.value = null },
            title = { Text(stringResource(R.string.msgfilter_confirm_delete)) },
            text = { Text(stringResource(R.string.msgfilter_delete_message, rule.pattern)) },
            confirmButton = { TextButton(onClick = { deleteTarget.value = null; rule.id?.let(vm::delete) }) { Text(stringResource(R.string.common_delete)) } },
            dismissButton = { TextButton(onClick = { deleteTarget.value = null }) { Text(stringResource(R.string.common_cancel)) } },
        )
    }
}

/** 一条规则：匹配内容、类型 / 动作 / 对象 / 范围与状态。 */
@Composable
internal fun FilterRuleCard(rule: MessageFilterRule, onEdit: () -> Unit, onDelete: () -> Unit) {
    GlassCard(Modifier.fillMaxWidth()) {
        // An empty pattern shows a placeholder title instead of a blank line.
        Text(rule.pattern.ifEmpty { stringResource(R.string.msgfilter_empty_rule) }, style = MaterialTheme.typography.titleMedium)
        Text(
            listOf(
                stringResource(R.string.msgfilter_type_prop, rule.type), stringResource(R.string.msgfilter_action_prop, rule.action),
                stringResource(R.string.msgfilter_target_prop, rule.target), stringResource(R.string.msgfilter_scope_prop, rule.scope),
            ).joinToString(" · "),
            style = MaterialTheme.typography.bodySmall,
        )
        // Shows whether this rule is enabled, separately from the global switch.
        Text(stringResource(if (rule.enabled) R.string.msgfilter_status_enabled else R.string.msgfilter_status_disabled), style = MaterialTheme.typography.labelSmall)
        Row {
            TextButton(onClick = onEdit) { Text(stringResource(R.string.common_edit)) }
            TextButton(onClick = onDelete) { Text(stringResource(R.string.common_delete), color = MaterialTheme.colorScheme.error) }
        }
    }
}

/** 一组选项（值即显示文本）。 */
@Composable
private fun Choice(label: String, options: List<String>, value: String, onSelect: (String) -> Unit) {
    // Each option string is both the stored value and the chip label, so a chip is selected only
    // when `value` equals one of `options` exactly.
    Text(label, Modifier.padding(top = 8.dp))
    Row(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
        options.forEach { FilterChip(selected = value == it, onClick = { onSelect(it) }, label = { Text(it) }) }
    }
}

@Composable
private fun FilterRuleFormDialog(editing: MessageFilterRule?, onDismiss: () -> Unit, onSave: (MessageFilterRule) -> Unit) {
    // A new rule starts with action mask, target all and scope global. Every other field keeps its
    // constructor default.
    val rule = remember { mutableStateOf(editing ?: MessageFilterRule(action = "mask", target = "all", scope = "global")) }
    // `r` is this composition's snapshot. Every edit writes a modified copy of it back to `rule`,
    // which recomposes the dialog with the new value.
    val r = rule.value
    // Keyword rules always pass. A regex rule passes only if Kotlin's `Regex` accepts the pattern;
    // for example, `a(b` fails, outlines the field in red and disables Save.
    val regexValid = r.type != "regex" || runCatching { Regex(r.pattern) }.isSuccess
    // Save needs a non-empty pattern (whitespace alone counts as non-empty) and, for regex, one
    // that compiles. The session id is not checked.
    AlertDialog(
        onDismissRequest = onDismiss,
        title = { Text(stringResource(if (editing == null) R.string.msgfilter_new_rule else R.string.msgfilter_edit)) },
        text = {
            Column(Modifier.heightIn(max = 480.dp).verticalScroll(rememberScrollState())) {
                // Switching type keeps the typed pattern, so it is re-checked as a regex as soon
                // as regex is chosen.
                Choice(stringResource(R.string.msgfilter_type_label), listOf("keyword", "regex"), r.type) { rule.value = r.copy(type = it) }
                OutlinedTextField(
                    r.pattern, { rule.value = r.copy(pattern = it) }, label = { Text(stringResource(R.string.msgfilter_pattern_label)) }, isError = !regexValid,
                    placeholder = { Text(stringResource(if (r.type == "regex") R.string.msgfilter_regex_placeholder else R.string.msgfilter_keyword_placeholder)) },
                )
                Choice(stringResource(R.string.msgfilter_action_label), listOf("mask", "remove", "block"), r.action) { rule.value = r.copy(action = it) }
                Choice(stringResource(R.string.msgfilter_target_label), listOf("all", "user", "assistant"), r.target) { rule.value = r.copy(target = it) }
                Choice(stringResource(R.string.msgfilter_scope_label), listOf("global", "session"), r.scope) { rule.value = r.copy(scope = it) }
                // The session id field appears only for session scope. Switching back to global
                // keeps any typed id inside the rule.
                if (r.scope == "session") OutlinedTextField(
                    r.sessionId.orEmpty(), { rule.value = r.copy(sessionId = it) }, label = { Text(stringResource(R.string.msgfilter_session_id_label)) },
                    placeholder = { Text(stringResource(R.string.msgfilter_session_id_hint)) }, singleLine = true,
                )
                Row(verticalAlignment = Alignment.CenterVertically) {
                    Text(stringResource(R.string.msgfilter_enabled_label), Modifier.weight(1f))
                    Switch(checked = r.enabled, onCheckedChange = { rule.value = r.copy(enabled = it) })
                }
            }
        },
        confirmButton = { TextButton(enabled = r.pattern.isNotEmpty() && regexValid, onClick = { onSave(r) }) { Text(stringResource(R.string.common_save)) } },
        dismissButton = { TextButton(onClick = onDismiss) { Text(stringResource(R.string.common_cancel)) } },
    )
}
