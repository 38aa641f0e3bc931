/*
 * Manages the tool list screen and its dialogs. ToolsViewModel supplies the list, loading and
 * error flows. Four remembered states decide which overlay is shown: the create/edit form, the
 * delete confirmation or the read-only detail view. Each ToolCard's callbacks only set those
 * states or call the view model. The form dialog does the input checks itself and hands a finished
 * ToolRequest back to the screen. The screen then chooses between create and update.
 */
package com.selvoria.app.ui.screens.extensions

import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.ExperimentalMaterial3Api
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
import com.google.gson.JsonParser
import com.selvoria.app.R
import com.selvoria.app.data.model.Tool
import com.selvoria.app.data.model.ToolRequest
import com.selvoria.app.ui.components.GlassCard

/** 工具页：工具列表（[ToolsScreenContent]）、新建 / 编辑表单、详情与删除确认。 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun ToolsScreen(onBack: () -> Unit) {
    // viewModel() returns the instance held by the nearest ViewModelStoreOwner, so the list and
    // pending requests outlive recomposition.
    val vm: ToolsViewModel = viewModel()
    val list by vm.list.collectAsState()
    val loading by vm.loading.collectAsState()
    val error by vm.error.collectAsState()
    // showForm together with editingItem picks between a new form (editingItem null) and an edit
    // form, while a non-null deleteTarget or viewTarget is itself the signal to show that dialog.
    val showForm = remember { mutableStateOf(false) }
    val editingItem = remember { mutableStateOf<Tool?>(null) }
    val deleteTarget = remember { mutableStateOf<Tool?>(null) }
    val viewTarget = remember { mutableStateOf<Tool?>(null) }
    Scaffold(
        topBar = {
            TopAppBar(
                title = { Text(stringResource(R.string.tools_title)) },
                navigationIcon = { ToolsScreenNavigationIcon(onBack)() },
                actions = { ToolsScreenActions(editingItem, showForm)(this) },
            )
        },
    ) { padding -> ToolsScreenContent(padding, vm, list, loading, error, showForm, editingItem, deleteTarget, viewTarget) }

    // A tool with a null id counts as new, so it is created rather than updated; the form closes
    // right away, without waiting for the request to finish.
    if (showForm.value) ToolFormDialog(editingItem.value, onDismiss = { showForm.value = false }) { req ->
        val id = editingItem.value?.id
        if (id == null) vm.create(req) else vm.update(id, req)
        showForm.value = false
    }
    // The target is cleared before the delete call, so the dialog closes even when the tool has no
    // id; in that case nothing is deleted.
    deleteTarget.value?.let { tool ->
        AlertDialog(
            onDismissRequest = { deleteTarget.value = null },
            title = { Text(stringResource(R.string.tools_confirm_delete)) },
            text = { Text(stringResource(R.string.tools_delete_message, tool.name)) },
            confirmButton = { TextButton(onClick = { deleteTarget.value = null; tool.id?.let(vm::delete) }) { Text(stringResource(R.string.common_delete)) } },
            dismissButton = { TextButton(onClick = { deleteTarget.value = null }) { Text(stringResource(R.string.common_cancel)) } },
        )
    }
    // Only the optional fields that are non-null get a line; parameters are shown as their
    // toString text, not reformatted.
    viewTarget.value?.let { tool ->
        AlertDialog(
            onDismissRequest = { viewTarget.value = null },
            title = { Text(stringResource(R.string.tools_detail_title)) },
            text = {
                Column {
                    Text(tool.name, style = MaterialTheme.typography.titleMedium)
                    tool.description?.let { Text(it) }
                    tool.parameters?.let { Text(it.toString(), style = MaterialTheme.typography.bodySmall) }
                    tool.createdAt?.let { Text(stringResource(R.string.tools_created_at, it), style = MaterialTheme.typography.bodySmall) }
                }
            },
            confirmButton = { TextButton(onClick = { viewTarget.value = null }) { Text(stringResource(R.string.common_close)) } },
        )
    }
}

/** 一个工具的卡片：名称、说明、启用开关与查看 / 编辑 / 删除（内置工具不可删）。 */
@Composable
internal fun ToolCard(tool: Tool, onEdit: () -> Unit, onDelete: () -> Unit, onToggle: () -> Unit, onView: () -> Unit) {
    GlassCard(Modifier.fillMaxWidth()) {
        Row(verticalAlignment = Alignment.CenterVertically) {
            Column(Modifier.weight(1f)) {
                Text(tool.name, style = MaterialTheme.typography.titleMedium)
                if (tool.builtin) Text(stringResource(R.string.tools_builtin_badge), style = MaterialTheme.typography.labelSmall)
                tool.description?.let { Text(it, style = MaterialTheme.typography.bodySmall, color = MaterialTheme.colorScheme.onSurfaceVariant) }
            }
            // The new checked value is ignored, and the card only reports a toggle; the displayed
            // state changes only once tool.enabled changes in the list.
            Switch(checked = tool.enabled, onCheckedChange = { onToggle() })
        }
        Row {
            TextButton(onClick = onView) { Text(stringResource(R.string.tools_view)) }
            TextButton(onClick = onEdit) { Text(stringResource(R.string.common_edit)) }
            // Built-in tools get no delete button, so deleteTarget can only be set for
            // user-created tools.
            if (!tool.builtin) TextButton(onClick = onDelete) { Text(stringResource(R.string.common_delete), color = MaterialTheme.colorScheme.error) }
        }
    }
}

/** 表单：名称（必填）、说明、参数 JSON Schema、启用。参数不是合法 JSON 时不提交。 */
@Composable
private fun ToolFormDialog(editing: Tool?, onDismiss: () -> Unit, onSave: (ToolRequest) -> Unit) {
    // Keyed on editing, so opening the form for a different tool resets every field to that tool's
    // values; a new tool starts empty and enabled.
    val name = remember(editing) { mutableStateOf(editing?.name.orEmpty()) }
    val description = remember(editing) { mutableStateOf(editing?.description.orEmpty()) }
    val parameters = remember(editing) { mutableStateOf(editing?.parameters?.toString().orEmpty()) }
    val enabled = remember(editing) { mutableStateOf(editing?.enabled ?: true) }
    // Blank text skips parsing and yields null; text Gson cannot parse also yields null through
    // runCatching. For example, "{\"type\":\"object\"}" yields a JsonElement, while "{type" yields
    // null.
    val parsed = parameters.value.takeIf { it.isNotBlank() }?.let { runCatching { JsonParser.parseString(it) }.getOrNull() }
    // Save is enabled only with a non-blank name, and with parameters that are either blank or
    // parsed. On save the name is trimmed, a blank description becomes null, and the existing
    // implementation is carried over unchanged.
    val valid = name.value.isNotBlank() && (parameters.value.isBlank() || parsed != null)
    AlertDialog(
        onDismissRequest = onDismiss,
        title = { Text(stringResource(if (editing == null) R.string.tools_new else R.string.tools_edit)) },
        text = {
            Column {
                OutlinedTextField(name.value, { name.value = it }, label = { Text(stringResource(R.string.tools_name_label)) }, singleLine = true)
                OutlinedTextField(description.value, { description.value = it }, label = { Text(stringResource(R.string.tools_description_label)) })
                OutlinedTextField(parameters.value, { parameters.value = it }, label = { Text("JSON Schema") }, minLines = 2)
                Row(verticalAlignment = Alignment.CenterVertically, modifier = Modifier.padding(top = 8.dp)) {
                    Text(stringResource(R.string.tools_enabled_label), Modifier.weight(1f))
                    Switch(checked = enabled.value, onCheckedChange = { enabled.value = it })
                }
            }
        },
        confirmButton = {
            TextButton(enabled = valid, onClick = {
                onSave(ToolRequest(name.value.trim(), description.value.ifBlank { null }, enabled.value, parsed, editing?.implementation))
            }) { Text(stringResource(R.string.common_save)) }
        },
        dismissButton = { TextButton(onClick = onDismiss) { Text(stringResource(R.string.common_cancel)) } },
    )
}
