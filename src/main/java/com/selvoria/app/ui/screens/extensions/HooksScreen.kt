/*
 * Runs the hook management UI on top of HooksViewModel. The screen collects the hooks, error,
 * loading, logs and test-result flows, and keeps remembered local state for which dialog is open.
 * Picking a template or editing sets `editing` and then `showForm`. HookForm turns its text fields
 * back into a Hook draft and hands the raw action and condition JSON text to `vm.save`, which
 * closes the form through `onClose` only on success. The delete, logs and test-result dialogs
 * appear whenever their target is non-null, and clear it on dismiss.
 */
package com.selvoria.app.ui.screens.extensions

import android.widget.Toast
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
import androidx.compose.foundation.lazy.items
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Refresh
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Switch
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import androidx.lifecycle.viewmodel.compose.viewModel
import com.google.gson.JsonArray
import com.google.gson.JsonElement
import com.google.gson.JsonParser
import com.selvoria.app.R
import com.selvoria.app.data.model.Hook
import com.selvoria.app.data.model.HookExecutionLog
import com.selvoria.app.ui.components.EmptyState
import com.selvoria.app.ui.components.GlassCard
import com.selvoria.app.ui.components.LoadingOverlay

/**
 * Turns an action or condition list into the JSON array text the form edits. An empty list becomes
 * an empty string rather than "[]", so a hook with no conditions shows a blank field, and `save`
 * reads blank text back as an empty list.
 */
private fun jsonText(items: List<JsonElement>): String = if (items.isEmpty()) "" else JsonArray().apply { items.forEach(::add) }.toString()

/** Hook 管理页：列表（启停、测试、日志、编辑、删除）、内置模板、新建 / 编辑表单。 */
@Composable
fun HooksScreen(onBack: () -> Unit) {
    // `viewModel()` scopes the instance to the current ViewModelStoreOwner, so the loaded list
    // survives recomposition and configuration changes. HooksViewModel starts its first load in
    // `init`.
    val vm: HooksViewModel = viewModel()
    val context = LocalContext.current
    val hooks = vm.hooks.collectAsState()
    val error = vm.error.collectAsState()
    val loading = vm.loading.collectAsState()
    // Dialog state is plain remembered UI state. `editing` is the hook the form opens with (null
    // or id-less means new), and a non-null `deleteTarget` or `logsTarget` means that dialog is
    // shown.
    val showTemplates = remember { mutableStateOf(false) }
    val editing = remember { mutableStateOf<Hook?>(null) }
    val showForm = remember { mutableStateOf(false) }
    val deleteTarget = remember { mutableStateOf<Hook?>(null) }
    val logsTarget = remember { mutableStateOf<Hook?>(null) }
    // HooksTopBar and the other helpers below return composable lambdas that are invoked in place.
    // The top bar receives the template and form state holders along with `vm`.
    Scaffold(topBar = { HooksTopBar(onBack, vm, showTemplates, editing, showForm)() }) { padding ->
        Box(Modifier.fillMaxSize().padding(padding)) {
            // Reading `hooks.value` once per recomposition keeps the emptiness check, the keys and
            // the item contents on the same list snapshot.
            val list = hooks.value
            LazyColumn(
                modifier = Modifier.fillMaxSize(),
                contentPadding = PaddingValues(16.dp),
                verticalArrangement = Arrangement.spacedBy(12.dp),
            ) {
                // The error banner is a list item, so it scrolls away with the cards instead of
                // staying pinned.
                if (error.value != null) item { HooksErrorBanner(vm, error)(this) }
                // The empty state only appears once loading is false. During the first load the
                // overlay shows instead of an empty message that would then vanish.
                if (list.isEmpty() && !loading.value) {
                    item { EmptyState(stringResource(R.string.hooks_empty_title), stringResource(R.string.hooks_empty_hint), Modifier.heightIn(max = 320.dp)) }
                }
                // A hook without an id falls back to its index as the key. An Int never equals a
                // String id, so the two kinds of key cannot clash, but index keys move if the list
                // order changes.
                items(list.size, key = { list[it].id ?: it }) { i -> HookItemContent(list, vm, editing, showForm, deleteTarget, logsTarget)(this, i) }
            }
            // The overlay only shows while the list is still empty. Reloads after a toggle, save
            // or delete keep the existing cards visible.
            LoadingOverlay(isVisible = loading.value && list.isEmpty())
        }
    }

    // The template picker. A pick builds a Hook without an id from the preset, parsing its JSON
    // texts with JsonParser; blank conditions become an empty list.
    if (showTemplates.value) {
        AlertDialog(
            onDismissRequest = { showTemplates.value = false },
            title = { Text(stringResource(R.string.hooks_builtin_templates)) },
            text = {
                LazyColumn(verticalArrangement = Arrangement.spacedBy(8.dp)) {
                    // HookTemplateItem takes the preset list and a pick callback, and returns a
                    // lambda called with the item scope and the index.
                    items(builtinHookTemplates.size) { i ->
                        HookTemplateItem(builtinHookTemplates) { t ->
                            // 模板作为一个未保存的 Hook 打开表单。
                            editing.value = Hook(
                                name = t.name, event = t.event, description = t.description,
                                actions = JsonParser.parseString(t.actions).asJsonArray.toList(),
                                conditions = t.conditions.takeIf { it.isNotBlank() }?.let { JsonParser.parseString(it).asJsonArray.toList() }.orEmpty(),
                            )
                            // Closing the picker and opening the form in one callback swaps one
                            // dialog for the other. Because the seeded hook has no id, the form
                            // titles itself as new and `save` creates the hook rather than
                            // updating one.
                            showTemplates.value = false
                            showForm.value = true
                            Toast.makeText(context, R.string.hooks_template_applied, Toast.LENGTH_SHORT).show()
                        }(this, i)
                    }
                }
            },
            confirmButton = { TextButton(onClick = { showTemplates.value = false }) { Text(stringResource(R.string.common_close)) } },
        )
    }
    // HookForm is only in the composition while `showForm` is true. Its remembered fields are
    // dropped on close and seeded again from `editing` on the next open.
    if (showForm.value) HookForm(vm, editing.value) { showForm.value = false }
    // Shown while `deleteTarget` is set, with the hook name filling the message format.
    // `onDismiss` clears the target, and `vm.delete` does nothing for a hook without an id.
    deleteTarget.value?.let { hook ->
        ConfirmDeleteDialog(
            stringResource(R.string.hooks_confirm_delete), stringResource(R.string.hooks_confirm_delete_msg, hook.name),
            onConfirm = { vm.delete(hook) }, onDismiss = { deleteTarget.value = null },
        )
    }
    // `vm.logs` holds the result of the last `loadLogs` call. Because `loadLogs` empties the list
    // before fetching, the dialog shows the no-logs text until the new entries arrive.
    logsTarget.value?.let { hook -> HookLogsDialog(hook, vm.logs.collectAsState().value) { logsTarget.value = null } }
    // Any non-null test reply opens this dialog. It shows the reply's "message" string, or the
    // fallback text when that key is missing, and both dismiss paths reset the reply to null.
    vm.testResult.collectAsState().value?.let { result ->
        AlertDialog(
            onDismissRequest = vm::clearTestResult,
            title = { Text(stringResource(R.string.hooks_test_result)) },
            text = { Text(result.get("message")?.asString ?: stringResource(R.string.hooks_no_result)) },
            confirmButton = { TextButton(onClick = vm::clearTestResult) { Text(stringResource(R.string.common_ok)) } },
        )
    }
}

/** 新建（[editing] 为 null 或没有 id）/ 编辑 Hook 的表单。 */
@Composable
private fun HookForm(vm: HooksViewModel, editing: Hook?, onClose: () -> Unit) {
    // Starts from the edited hook or a default Hook. Fields not on the form, such as `id` and
    // `enabled`, carry over unchanged through `copy` on save.
    val h = editing ?: Hook()
    // Every field is keyed on `editing`, so opening the form for a different hook reseeds the
    // fields instead of keeping the previous draft.
    val name = remember(editing) { mutableStateOf(h.name) }
    val event = remember(editing) { mutableStateOf(h.event) }
    val description = remember(editing) { mutableStateOf(h.description.orEmpty()) }
    val scope = remember(editing) { mutableStateOf(h.scope) }
    // Numbers are edited as text. On save, unparsable text falls back to the hook's current value;
    // for example, priority "1o" keeps `h.priority`.
    val priority = remember(editing) { mutableStateOf(h.priority.toString()) }
    val frequency = remember(editing) { mutableStateOf(h.frequency) }
    val logic = remember(editing) { mutableStateOf(h.conditionLogic) }
    // Actions and conditions are edited as JSON array text produced by `jsonText`, and are only
    // parsed again inside `vm.save`.
    val conditions = remember(editing) { mutableStateOf(jsonText(h.conditions)) }
    val actions = remember(editing) { mutableStateOf(jsonText(h.actions)) }
    val timeout = remember(editing) { mutableStateOf(h.timeoutMs.toString()) }
    val retries = remember(editing) { mutableStateOf(h.maxRetries.toString()) }
    // The title checks `id` rather than null, so a template-seeded hook counts as new. On save,
    // blank text falls back: scope to "global", frequency to "always", logic to "and", and
    // description to null. Only a hook that has an id is passed as `editing`, so `save` updates
    // it; otherwise `save` creates a new one.
    FormDialog(
        title = stringResource(if (editing?.id == null) R.string.hooks_new else R.string.hooks_edit),
        onDismiss = onClose,
        onSave = {
            val draft = h.copy(
                name = name.value, event = event.value, description = description.value.ifBlank { null }, scope = scope.value.ifBlank { "global" },
                priority = priority.value.toIntOrNull() ?: h.priority, frequency = frequency.value.ifBlank { "always" },
                conditionLogic = logic.value.ifBlank { "and" }, timeoutMs = timeout.value.toIntOrNull() ?: h.timeoutMs,
                maxRetries = retries.value.toIntOrNull() ?: h.maxRetries,
            )
            vm.save(editing?.takeIf { it.id != null }, draft, actions.value, conditions.value, onClose)
        },
    ) {
        // Field order here is the order shown in the dialog. Name and event are trimmed and
        // checked for blankness only in `vm.save`.
        FormField(name, R.string.hooks_name_required)
        FormField(event, R.string.hooks_event, R.string.hooks_event_placeholder)
        FormField(description, R.string.hooks_description)
        // Invalid JSON in these two fields is caught in `vm.save`, which sets an error and never
        // calls `onClose`, so the form stays open with the text intact.
        FormField(actions, R.string.hooks_actions_label, R.string.hooks_actions_hint, singleLine = false)
        FormField(conditions, R.string.hooks_conditions_label, R.string.hooks_conditions_hint, singleLine = false)
        // Logic, scope and frequency are free text, so any value typed is sent as is; only a blank
        // value is replaced by its default.
        FormField(logic, R.string.hooks_condition_logic)
        FormField(scope, R.string.hooks_scope_label)
        FormField(priority, R.string.hooks_priority_label)
        FormField(frequency, R.string.hooks_trigger_mode)
        FormField(timeout, R.string.hooks_timeout_ms)
        FormField(retries, R.string.hooks_max_retries)
    }
}

/** 一个 Hook 的卡片：名称与启停开关、事件、范围与优先级，以及测试、日志、刷新、编辑、删除。 */
@Composable
internal fun HookCard(
    hook: Hook,
    onEdit: () -> Unit,
    onDelete: () -> Unit,
    onToggle: () -> Unit,
    onShowLogs: () -> Unit,
    onReload: () -> Unit,
    onTest: () -> Unit,
) {
    GlassCard(Modifier.fillMaxWidth()) {
        Row(verticalAlignment = Alignment.CenterVertically) {
            Column(Modifier.weight(1f)) {
                Text(hook.name, style = MaterialTheme.typography.titleMedium)
                Text(hook.event, style = MaterialTheme.typography.bodySmall, color = MaterialTheme.colorScheme.primary)
            }
            // The switch keeps no state of its own. It only calls `onToggle`, and its position
            // follows `hook.enabled`, so it moves once a hook with the new value is passed in.
            Switch(checked = hook.enabled, onCheckedChange = { onToggle() })
        }
        // A null or blank description is skipped entirely rather than leaving an empty line.
        hook.description?.takeIf { it.isNotBlank() }?.let { Text(it, style = MaterialTheme.typography.bodyMedium) }
        // Scope, priority and the enabled state are each formatted from their own string resource
        // and joined with " · " into one line.
        Text(
            stringResource(R.string.hooks_scope, hook.scope) + " · " + stringResource(R.string.hooks_priority, hook.priority) + " · " +
                stringResource(if (hook.enabled) R.string.hooks_enabled else R.string.hooks_disabled),
            style = MaterialTheme.typography.bodySmall, color = MaterialTheme.colorScheme.onSurfaceVariant,
        )
        Row(verticalAlignment = Alignment.CenterVertically) {
            TextButton(onClick = onTest) { Text(stringResource(R.string.hooks_test)) }
            TextButton(onClick = onShowLogs) { Text(stringResource(R.string.hooks_view_logs)) }
            // The refresh button is icon-only, so its string serves as the content description for
            // accessibility services.
            IconButton(onClick = onReload) { Icon(Icons.Filled.Refresh, stringResource(R.string.hooks_refresh)) }
            TextButton(onClick = onEdit) { Text(stringResource(R.string.common_edit)) }
            TextButton(onClick = onDelete) { Text(stringResource(R.string.common_delete)) }
        }
    }
}

/** 模板卡片的内容：名称、说明、事件与「使用此模板」。 */
@Composable
internal fun HookTemplateContent(template: HookTemplate, onPick: (HookTemplate) -> Unit) {
    // Only the name, description and event are shown; the action and condition JSON is not
    // previewed. `onPick` receives the whole template.
    Text(template.name, style = MaterialTheme.typography.titleSmall)
    Text(template.description, style = MaterialTheme.typography.bodySmall)
    Text(template.event, style = MaterialTheme.typography.bodySmall, color = MaterialTheme.colorScheme.primary)
    TextButton(onClick = { onPick(template) }) { Text(stringResource(R.string.hooks_apply_template)) }
}

/** 一个 Hook 的执行日志：状态、时间、执行的动作数、耗时与错误。 */
@Composable
private fun HookLogsDialog(hook: Hook, logs: List<HookExecutionLog>, onDismiss: () -> Unit) {
    // The title appends the hook name because `vm.logs` itself carries no hook; it only holds
    // whatever was loaded last.
    AlertDialog(
        onDismissRequest = onDismiss,
        title = { Text(stringResource(R.string.hooks_execution_logs) + " · " + hook.name) },
        text = {
            if (logs.isEmpty()) {
                Text(stringResource(R.string.hooks_no_logs))
            } else {
                LazyColumn(verticalArrangement = Arrangement.spacedBy(8.dp)) {
                    // Each log's `id` is its key, so entries keep their identity when the list is
                    // replaced.
                    items(logs, key = { it.id }) { log ->
                        Column {
                            Text("${log.status} · ${shownTime(log.createdAt)}", style = MaterialTheme.typography.titleSmall)
                            // The second line shows the event type (blank when null), the
                            // executed-actions count as a bare number, and the duration formatted
                            // by `hooks_duration`.
                            Text(
                                "${log.eventType.orEmpty()} · ${log.actionsExecuted} · " + stringResource(R.string.hooks_duration, log.durationMs),
                                style = MaterialTheme.typography.bodySmall,
                            )
                            // The error line appears only for a log that has an error.
                            log.error?.let { Text(stringResource(R.string.hooks_error, it), color = MaterialTheme.colorScheme.error) }
                        }
                    }
                }
            }
        },
        confirmButton = { TextButton(onClick = onDismiss) { Text(stringResource(R.string.common_close)) } },
    )
}
