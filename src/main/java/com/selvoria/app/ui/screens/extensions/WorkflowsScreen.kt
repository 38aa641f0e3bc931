/*
 * Drives the workflow screen: the list, the create/edit form, AI generation and delete
 * confirmation. WorkflowsViewModel holds the lists and the AI draft, while remembered flags here
 * choose which dialog is open. A workflow's trigger details and steps live in its JSON config. The
 * steps and cron extension functions read them for display, and the form writes them back. An
 * adopted AI draft goes into the same editing state as an existing workflow, so it reaches the
 * ordinary form and save path.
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
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Switch
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.material3.TopAppBar
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import androidx.lifecycle.viewmodel.compose.viewModel
import com.google.gson.JsonArray
import com.google.gson.JsonObject
import com.selvoria.app.R
import com.selvoria.app.data.model.Workflow
import com.selvoria.app.ui.components.EmptyState
import com.selvoria.app.ui.components.GlassCard
import com.selvoria.app.ui.components.LoadingOverlay

/** 工作流的步骤（config.steps）。 */
private fun Workflow.steps(): List<String> =
    config?.takeIf { it.isJsonObject }?.asJsonObject?.getAsJsonArray("steps")?.mapNotNull { s -> s.takeIf { it.isJsonPrimitive }?.asString }.orEmpty()

/**
 * Returns the "cron" string from a JSON-object config; a missing config, a non-object config or a
 * missing or non-primitive value gives "".
 */
private fun Workflow.cron(): String =
    config?.takeIf { it.isJsonObject }?.asJsonObject?.get("cron")?.takeIf { it.isJsonPrimitive }?.asString.orEmpty()

/** 工作流页：列表（启停、立即运行、重置统计、编辑、删除）、新建 / 编辑表单与 AI 生成。 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun WorkflowsScreen(onBack: () -> Unit) {
    val vm: WorkflowsViewModel = viewModel()
    val workflows = vm.workflows.collectAsState()
    val error = vm.error.collectAsState()
    val loading = vm.loading.collectAsState()
    // showForm opens the form for editing's value: null for a new workflow, an existing workflow,
    // or an adopted AI draft. showAiGenerate opens the generator, and a non-null deleteTarget
    // opens the delete confirmation.
    val showAiGenerate = remember { mutableStateOf(false) }
    val editing = remember { mutableStateOf<Workflow?>(null) }
    val showForm = remember { mutableStateOf(false) }
    val deleteTarget = remember { mutableStateOf<Workflow?>(null) }
    Scaffold(
        topBar = {
            TopAppBar(
                title = { Text(stringResource(R.string.workflows_title)) },
                navigationIcon = { BackNavigationIcon(onBack) },
                actions = { WorkflowsTopBarActions(vm, showAiGenerate, editing, showForm) },
            )
        },
    ) { padding ->
        Box(Modifier.fillMaxSize().padding(padding)) {
            val list = workflows.value
            LazyColumn(Modifier.fillMaxSize(), contentPadding = PaddingValues(16.dp), verticalArrangement = Arrangement.spacedBy(12.dp)) {
                // The error banner and empty state are extra leading items ahead of the workflow
                // items.
                if (error.value != null) item { WorkflowErrorBanner(error, vm) }
                // The empty hint waits until loading finishes, so it does not flash before the
                // first list arrives.
                if (list.isEmpty() && !loading.value) {
                    item { EmptyState(stringResource(R.string.workflows_empty_title), stringResource(R.string.workflows_empty_hint), Modifier.heightIn(max = 320.dp)) }
                }
                // Items use the workflow id as key, or the item's hash code when the id is null.
                items(
                    list.size,
                    key = WorkflowItemKeyAdapter({ (it as Workflow).id ?: it.hashCode() }, list),
                    contentType = WorkflowItemContentTypeAdapter(NoContentType, list),
                ) { i -> with(WorkflowItemContent(list, vm, editing, showForm, deleteTarget)) { Content(i) } }
            }
            LoadingOverlay(isVisible = loading.value)
        }
    }
    // onClose is also handed to the view model's save, which calls it only after the request
    // succeeds.
    if (showForm.value) WorkflowForm(vm, editing.value) { showForm.value = false }
    // The generator reuses editing and showForm so that adopting a draft opens the normal form.
    if (showAiGenerate.value) WorkflowAiDialog(vm, showAiGenerate, editing, showForm)
    // Confirming only starts the delete; the view model reloads the list once the delete succeeds.
    deleteTarget.value?.let { wf ->
        ConfirmDeleteDialog(
            stringResource(R.string.workflows_confirm_delete), stringResource(R.string.workflows_confirm_delete_msg, wf.name),
            onConfirm = { vm.delete(wf) }, onDismiss = { deleteTarget.value = null },
        )
    }
}

@Composable
private fun WorkflowForm(vm: WorkflowsViewModel, editing: Workflow?, onClose: () -> Unit) {
    // A null editing value becomes a default Workflow, and copy on it later keeps every field the
    // form does not edit.
    val w = editing ?: Workflow()
    // Keyed on Unit, so sessions load once each time the form enters composition, not on every
    // recomposition.
    LaunchedEffect(Unit) { vm.loadSessions() }
    // Keyed on editing, so all fields are re-seeded whenever a different workflow or draft is
    // opened.
    val name = remember(editing) { mutableStateOf(w.name) }
    val description = remember(editing) { mutableStateOf(w.description.orEmpty()) }
    val trigger = remember(editing) { mutableStateOf(w.trigger) }
    val cron = remember(editing) { mutableStateOf(w.cron()) }
    val session = remember(editing) { mutableStateOf(w.sessionId.orEmpty()) }
    val steps = remember(editing) { mutableStateOf(w.steps().joinToString("\n")) }
    val none = stringResource(R.string.common_none)
    FormDialog(
        title = stringResource(if (editing?.id == null) R.string.workflows_new else R.string.workflows_edit),
        onDismiss = onClose,
        onSave = {
            val config = JsonObject().apply {
                // cron is written only for the cron trigger, so switching to manual drops any
                // saved expression.
                if (trigger.value == "cron") addProperty("cron", cron.value.trim())
                // Each line is trimmed and blank lines are dropped. For example, "a\n\n  b " saves
                // steps ["a", "b"].
                add("steps", JsonArray().apply { steps.value.lines().map { it.trim() }.filter { it.isNotEmpty() }.forEach(::add) })
            }
            val draft = w.copy(
                name = name.value.trim(), description = description.value.ifBlank { null }, trigger = trigger.value,
                config = config, sessionId = session.value.ifBlank { null },
            )
            vm.save(editing, draft, onClose)
        },
    ) {
        FormField(name, R.string.workflows_name_required)
        FormField(description, R.string.workflows_description)
        Text(stringResource(R.string.workflows_trigger_method_label), style = MaterialTheme.typography.labelLarge)
        ChoiceRow(listOf("manual" to stringResource(R.string.workflows_trigger_manual), "cron" to stringResource(R.string.workflows_trigger_cron)), trigger)
        if (trigger.value == "cron") FormField(cron, R.string.workflows_cron_expr, R.string.workflows_cron_placeholder)
        Text(stringResource(R.string.tasks_target_session), style = MaterialTheme.typography.labelLarge)
        // The leading "" option stands for no session and is saved as null; sessions without a
        // display name show their id.
        ChoiceRow(listOf("" to none) + vm.sessions.collectAsState().value.map { it.id to (it.displayName ?: it.id) }, session)
        FormField(steps, R.string.workflows_action, singleLine = false)
    }
}

/** AI 生成：写描述、生成、预览，采用后作为未保存的工作流打开表单。 */
@Composable
private fun WorkflowAiDialog(vm: WorkflowsViewModel, show: MutableState<Boolean>, editing: MutableState<Workflow?>, showForm: MutableState<Boolean>) {
    // Not keyed, but the dialog leaves composition when closed, so each opening starts with an
    // empty prompt.
    val prompt = remember { mutableStateOf("") }
    val generating = vm.generating.collectAsState().value
    val draft = vm.aiDraft.collectAsState().value
    val aiError = vm.aiError.collectAsState().value
    // Closing always clears the view model's draft and error, so the next opening starts fresh.
    val close = { vm.clearAi(); show.value = false }
    AlertDialog(
        onDismissRequest = close,
        title = { Text(stringResource(R.string.workflows_ai_generate_title)) },
        text = {
            Column(verticalArrangement = Arrangement.spacedBy(8.dp)) {
                FormField(prompt, R.string.workflows_ai_prompt, R.string.workflows_ai_prompt_hint, singleLine = false)
                if (generating) Text(stringResource(R.string.workflows_ai_generating))
                aiError?.let { Text(it, color = MaterialTheme.colorScheme.error) }
                draft?.let { d ->
                    Text(stringResource(R.string.workflows_ai_preview), style = MaterialTheme.typography.labelLarge)
                    Text(d.name, style = MaterialTheme.typography.titleSmall)
                    d.description?.let { Text(it, style = MaterialTheme.typography.bodySmall) }
                    d.steps().forEachIndexed { i, s -> Text("${i + 1}. $s", style = MaterialTheme.typography.bodySmall) }
                }
            }
        },
        confirmButton = {
            if (draft != null) {
                // The draft is captured before close clears it. Its null id makes the form titled
                // "new", and saving it creates a workflow.
                TextButton(onClick = { editing.value = draft; close(); showForm.value = true }) { Text(stringResource(R.string.workflows_ai_apply)) }
            } else {
                // Generate is disabled while a request runs or the prompt is blank; once a draft
                // exists, this button is replaced by apply.
                TextButton(onClick = { vm.generate(prompt.value) }, enabled = !generating && prompt.value.isNotBlank()) {
                    Text(stringResource(R.string.workflows_ai_generate))
                }
            }
        },
        dismissButton = { TextButton(onClick = close) { Text(stringResource(R.string.common_cancel)) } },
    )
}

/** 一个工作流的卡片：名称与启停、触发方式与步骤数、运行统计，以及操作。 */
@Composable
internal fun WorkflowCard(
    workflow: Workflow,
    onEdit: () -> Unit,
    onDelete: () -> Unit,
    onToggle: () -> Unit,
    onExecute: () -> Unit,
    onReset: () -> Unit,
) {
    GlassCard(Modifier.fillMaxWidth()) {
        Row(verticalAlignment = Alignment.CenterVertically) {
            Column(Modifier.weight(1f)) {
                Text(workflow.name, style = MaterialTheme.typography.titleMedium)
                // A cron trigger shows its expression after the label; any other trigger value is
                // shown as manual.
                val trigger = if (workflow.trigger == "cron") stringResource(R.string.workflows_trigger_cron) + " " + workflow.cron()
                else stringResource(R.string.workflows_trigger_manual)
                Text(stringResource(R.string.workflows_trigger_method, trigger), style = MaterialTheme.typography.bodySmall, color = MaterialTheme.colorScheme.primary)
            }
            Switch(checked = workflow.enabled, onCheckedChange = { onToggle() })
        }
        workflow.description?.takeIf { it.isNotBlank() }?.let { Text(it, style = MaterialTheme.typography.bodyMedium, maxLines = 2) }
        // Steps are numbered from 1 and cut to one line each.
        workflow.steps().forEachIndexed { i, s -> Text("${i + 1}. $s", style = MaterialTheme.typography.bodySmall, maxLines = 1) }
        AutomationStatus(workflow.status, workflow.lastRun, workflow.nextRun, workflow.lastError, workflow.enabled)
        Row {
            TextButton(onClick = onExecute) { Text(stringResource(R.string.workflows_manual_run)) }
            TextButton(onClick = onReset) { Text(stringResource(R.string.common_reset)) }
            TextButton(onClick = onEdit) { Text(stringResource(R.string.common_edit)) }
            // Unlike tool cards, every workflow card offers delete.
            TextButton(onClick = onDelete) { Text(stringResource(R.string.common_delete)) }
        }
    }
}
