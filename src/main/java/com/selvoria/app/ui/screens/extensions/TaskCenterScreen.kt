/*
 * Shows scheduled tasks and an editor for them, backed by TaskCenterViewModel. A task keeps its
 * schedule in a JSON config object. TaskForm reads cron, interval_minutes, run_at and workflow_id
 * from that object through configText, and on save it builds a fresh config. The list screen owns
 * three states, editing, showForm and deleteTarget, and passes them to each row through
 * TaskItemContent. The form and the delete dialog read the same states. TaskCard and
 * AutomationStatus render a single task and its run statistics.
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
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Add
import androidx.compose.material.icons.filled.Refresh
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Switch
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.material3.TopAppBar
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import androidx.lifecycle.viewmodel.compose.viewModel
import com.google.gson.JsonObject
import com.selvoria.app.R
import com.selvoria.app.data.model.TaskItem
import com.selvoria.app.data.model.TaskRequest
import com.selvoria.app.ui.components.EmptyState
import com.selvoria.app.ui.components.ErrorBanner
import com.selvoria.app.ui.components.GlassCard
import com.selvoria.app.ui.components.LoadingOverlay

/**
 * Each pair is a stored value and its label. The first element is what goes into TaskRequest and
 * what TaskCard matches against.
 */
private val TASK_KINDS = listOf("custom" to R.string.tasks_kind_custom, "heartbeat" to R.string.tasks_kind_heartbeat, "workflow" to R.string.tasks_kind_workflow)
/**
 * "manual" has no matching field in the form, so a manual task's config has no trigger key.
 */
private val TASK_TRIGGERS = listOf(
    "manual" to R.string.workflows_trigger_manual, "cron" to R.string.tasks_trigger_cron,
    "interval" to R.string.tasks_trigger_interval, "run_at" to R.string.tasks_trigger_run_at,
)

/** 配置里的一个文本值（数字也按文本取）。 */
private fun TaskItem.configText(key: String): String =
    config?.takeIf { it.isJsonObject }?.asJsonObject?.get(key)?.takeIf { it.isJsonPrimitive }?.asString.orEmpty()

/** 任务中心：任务列表（启停、立即运行、重置统计、编辑、删除）与新建 / 编辑表单。 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun TaskCenterScreen(onBack: () -> Unit) {
    val vm: TaskCenterViewModel = viewModel()
    // Collected as State objects and read through .value, not through property delegation.
    val tasks = vm.list.collectAsState()
    val error = vm.error.collectAsState()
    val loading = vm.loading.collectAsState()
    val editing = remember { mutableStateOf<TaskItem?>(null) }
    val showForm = remember { mutableStateOf(false) }
    val deleteTarget = remember { mutableStateOf<TaskItem?>(null) }
    Scaffold(
        topBar = {
            TopAppBar(
                title = { Text(stringResource(R.string.tasks_title)) },
                navigationIcon = { BackNavigationIcon(onBack) },
                actions = {
                    IconButton(onClick = vm::load) { Icon(Icons.Filled.Refresh, stringResource(R.string.tasks_refresh)) }
                    IconButton(onClick = { editing.value = null; showForm.value = true }) { Icon(Icons.Filled.Add, stringResource(R.string.tasks_new)) }
                },
            )
        },
    ) { padding ->
        Box(Modifier.fillMaxSize().padding(padding)) {
            // Read once here so the key lambda and the item content both work from the same
            // snapshot of the list.
            val list = tasks.value
            LazyColumn(Modifier.fillMaxSize(), contentPadding = PaddingValues(16.dp), verticalArrangement = Arrangement.spacedBy(12.dp)) {
                // When an error is set, the banner is the first item. Retry clears the error
                // before reloading.
                error.value?.let { item { ErrorBanner(it, onDismiss = vm::clearError, onRetry = { vm.clearError(); vm.load() }) } }
                // The empty state appears only when not loading, so it does not flash up during a
                // fetch.
                if (list.isEmpty() && !loading.value) {
                    item { EmptyState(stringResource(R.string.tasks_empty_title), stringResource(R.string.tasks_empty_hint), Modifier.heightIn(max = 320.dp)) }
                }
                // The key is the task id, and the index is used for a task without one. A task
                // with a null id at position 2 gets the key 2.
                items(list.size, key = { list[it].id ?: it }) { i -> TaskItemContent(list, vm, editing, showForm, deleteTarget)(this, i) }
            }
            LoadingOverlay(isVisible = loading.value)
        }
    }
    // The form is shown for a new task when editing is null, and for that task otherwise. onClose
    // only hides it.
    if (showForm.value) TaskForm(vm, editing.value) { showForm.value = false }
    // Confirming for a task without an id deletes nothing.
    deleteTarget.value?.let { task ->
        ConfirmDeleteDialog(
            stringResource(R.string.tasks_confirm_delete), stringResource(R.string.tasks_confirm_delete_msg, task.name),
            onConfirm = { task.id?.let(vm::delete) }, onDismiss = { deleteTarget.value = null },
        )
    }
}

@Composable
private fun TaskForm(vm: TaskCenterViewModel, editing: TaskItem?, onClose: () -> Unit) {
    // A new task starts from TaskItem() defaults, so kind, name and trigger take those defaults.
    val t = editing ?: TaskItem()
    // Keyed on Unit, so workflows and sessions are loaded once each time the form enters
    // composition.
    LaunchedEffect(Unit) { vm.loadChoices() }
    // Every field is keyed on editing, so switching to another task resets the whole form.
    val kind = remember(editing) { mutableStateOf(t.kind) }
    val name = remember(editing) { mutableStateOf(t.name) }
    val description = remember(editing) { mutableStateOf(t.description.orEmpty()) }
    val trigger = remember(editing) { mutableStateOf(t.trigger) }
    // configText gives "" for a missing key, a config that is not an object, or a value that is
    // not a primitive. Numbers come back as text, so an interval_minutes of 15 shows as "15".
    val cron = remember(editing) { mutableStateOf(t.configText("cron")) }
    val interval = remember(editing) { mutableStateOf(t.configText("interval_minutes")) }
    val runAt = remember(editing) { mutableStateOf(t.configText("run_at")) }
    val workflowId = remember(editing) { mutableStateOf(t.configText("workflow_id")) }
    val session = remember(editing) { mutableStateOf(t.targetSessionId.orEmpty()) }
    val prompt = remember(editing) { mutableStateOf(t.prompt.orEmpty()) }
    val none = stringResource(R.string.common_none)
    FormDialog(
        title = stringResource(if (editing == null) R.string.tasks_new else R.string.tasks_edit),
        onDismiss = onClose,
        onSave = {
            val config = JsonObject().apply {
                // Only the value for the chosen trigger is written. Switching from cron to
                // interval drops the cron text, and manual writes no key. interval_minutes is
                // stored as a string, for example "30" rather than 30.
                when (trigger.value) {
                    "cron" -> addProperty("cron", cron.value.trim())
                    "interval" -> addProperty("interval_minutes", interval.value.trim())
                    "run_at" -> addProperty("run_at", runAt.value.trim())
                }
                // workflow_id is written untrimmed and is "" if nothing was chosen. In the
                // request, enabled is copied from the task because the form cannot change it, and
                // a blank description or session becomes null. A null editing value makes save
                // create a task.
                if (kind.value == "workflow") addProperty("workflow_id", workflowId.value)
            }
            val req = TaskRequest(
                kind.value, name.value.trim(), description.value.ifBlank { null }, t.enabled, trigger.value, config,
                session.value.ifBlank { null }, prompt.value,
            )
            vm.save(editing, req, onClose)
        },
    ) {
        ChoiceRow(TASK_KINDS.map { it.first to stringResource(it.second) }, kind)
        FormField(name, R.string.tasks_name_required)
        FormField(description, R.string.tasks_description)
        Text(stringResource(R.string.tasks_trigger_method_label), style = MaterialTheme.typography.labelLarge)
        ChoiceRow(TASK_TRIGGERS.map { it.first to stringResource(it.second) }, trigger)
        // Only the field for the chosen trigger is shown. Hidden fields keep their values but are
        // not saved.
        when (trigger.value) {
            "cron" -> FormField(cron, R.string.tasks_cron_expr, R.string.tasks_cron_placeholder)
            "interval" -> FormField(interval, R.string.tasks_interval_minutes, R.string.tasks_interval_placeholder)
            "run_at" -> FormField(runAt, R.string.tasks_run_at_time, R.string.tasks_run_at_placeholder)
        }
        if (kind.value == "workflow") {
            Text(stringResource(R.string.tasks_kind_workflow), style = MaterialTheme.typography.labelLarge)
            // Workflows without an id are left out, and each choice's value is the workflow id.
            ChoiceRow(vm.workflows.collectAsState().value.mapNotNull { w -> w.id?.let { it to w.name } }, workflowId)
        } else {
            Text(stringResource(R.string.tasks_target_session), style = MaterialTheme.typography.labelLarge)
            // The first choice has the value "", meaning no session, which becomes null on save
            // because it is blank. A session without a displayName is labelled by its id.
            ChoiceRow(listOf("" to none) + vm.sessions.collectAsState().value.map { it.id to (it.displayName ?: it.id) }, session)
            FormField(prompt, R.string.tasks_prompt, singleLine = false)
        }
    }
}

/** 一个任务的卡片：名称、类型与启停，触发方式，状态、上次 / 下次运行与错误，以及操作。 */
@Composable
internal fun TaskCard(
    task: TaskItem,
    onEdit: () -> Unit,
    onDelete: () -> Unit,
    onToggleEnabled: () -> Unit,
    onReset: () -> Unit,
    onRun: () -> Unit,
) {
    GlassCard(Modifier.fillMaxWidth()) {
        Row(verticalAlignment = Alignment.CenterVertically) {
            Column(Modifier.weight(1f)) {
                Text(task.name, style = MaterialTheme.typography.titleMedium)
                // A kind or trigger that is not in the tables is shown as its raw stored string.
                val kind = TASK_KINDS.firstOrNull { it.first == task.kind }?.second
                val trigger = TASK_TRIGGERS.firstOrNull { it.first == task.trigger }?.second
                Text(
                    (kind?.let { stringResource(it) } ?: task.kind) + " · " +
                        stringResource(R.string.tasks_trigger_method, trigger?.let { stringResource(it) } ?: task.trigger),
                    style = MaterialTheme.typography.bodySmall, color = MaterialTheme.colorScheme.primary,
                )
            }
            // The checked value is ignored; onToggleEnabled decides the new state.
            Switch(checked = task.enabled, onCheckedChange = { onToggleEnabled() })
        }
        // The prompt is shown only when it is not blank, and only up to two lines.
        task.prompt?.takeIf { it.isNotBlank() }?.let { Text(it, style = MaterialTheme.typography.bodyMedium, maxLines = 2) }
        AutomationStatus(task.status, task.lastRun, task.nextRun, task.lastError, task.enabled)
        Row {
            TextButton(onClick = onRun) { Text(stringResource(R.string.tasks_manual_run)) }
            TextButton(onClick = onReset) { Text(stringResource(R.string.common_reset)) }
            TextButton(onClick = onEdit) { Text(stringResource(R.string.common_edit)) }
            TextButton(onClick = onDelete) { Text(stringResource(R.string.common_delete)) }
        }
    }
}

/** 任务与工作流的运行统计：启停与状态、上次运行、下次运行、最近的错误。 */
@Composable
internal fun AutomationStatus(status: String, lastRun: String?, nextRun: String?, lastError: String?, enabled: Boolean) {
    val muted = MaterialTheme.colorScheme.onSurfaceVariant
    Text(
        stringResource(if (enabled) R.string.tasks_enabled else R.string.tasks_disabled) + " · " + status,
        style = MaterialTheme.typography.bodySmall, color = muted,
    )
    // Run times pass through shownTime before display, and each line is left out when its value is
    // null.
    lastRun?.let { Text(stringResource(R.string.tasks_last_run, shownTime(it)), style = MaterialTheme.typography.bodySmall, color = muted) }
    nextRun?.let { Text(stringResource(R.string.tasks_next_run, shownTime(it)), style = MaterialTheme.typography.bodySmall, color = muted) }
    // The error line uses the hooks error string and the error color.
    lastError?.let { Text(stringResource(R.string.hooks_error, it), style = MaterialTheme.typography.bodySmall, color = MaterialTheme.colorScheme.error) }
}
