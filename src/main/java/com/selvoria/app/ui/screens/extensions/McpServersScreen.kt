/*
 * Shows MCP servers in a lazy list, with a form dialog for adding or editing, a delete
 * confirmation, and a dialog listing a server's tools. Local state holds which server is being
 * edited or deleted and whether the form is open. Server data and the tools result come from
 * `McpServersViewModel` flows. The form keeps every field as text and re-parses the header and
 * environment JSON on each recomposition. Save is enabled only when the chosen transport's
 * required field is filled and both JSON fields parse. Saving builds a fresh `McpServer` and
 * passes it to `vm.save`.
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
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.selvoria.app.R
import com.selvoria.app.data.model.McpServer
import com.selvoria.app.ui.components.EmptyState
import com.selvoria.app.ui.components.ErrorBanner
import com.selvoria.app.ui.components.GlassCard
import com.selvoria.app.ui.components.LoadingOverlay

/** MCP 服务器页：列表（连接状态、工具数）、新建 / 编辑（streamable HTTP 或 stdio）、删除确认、工具列表。 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun McpServersScreen(onBack: () -> Unit) {
    val vm: McpServersViewModel = viewModel()
    val list by vm.list.collectAsState()
    val loading by vm.loading.collectAsState()
    val error by vm.error.collectAsState()
    // A null value means the form creates a new server. The Add button clears it before opening
    // the form.
    val editing = remember { mutableStateOf<McpServer?>(null) }
    val showForm = remember { mutableStateOf(false) }
    val deleteTarget = remember { mutableStateOf<McpServer?>(null) }
    Scaffold(
        topBar = {
            TopAppBar(
                title = { Text(stringResource(R.string.mcp_title)) },
                navigationIcon = { SkillsBackButton(onBack) },
                actions = {
                    IconButton(onClick = { editing.value = null; showForm.value = true }) { Icon(Icons.Filled.Add, stringResource(R.string.mcp_new)) }
                },
            )
        },
    ) { padding ->
        Box(Modifier.fillMaxSize().padding(padding)) {
            // The empty state shows only when loading has finished with no servers, so it does not
            // flash during the first load. It is drawn beneath the list.
            if (list.isEmpty() && !loading) EmptyState(stringResource(R.string.mcp_empty_title), stringResource(R.string.mcp_empty_hint))
            LazyColumn(contentPadding = PaddingValues(16.dp), verticalArrangement = Arrangement.spacedBy(12.dp)) {
                error?.let { item { ErrorBanner(it, onDismiss = vm::clearError) } }
                // Items are keyed by server id, so after a reload each card's state stays attached
                // to the same server.
                items(list.size, key = { list[it].id }) { index -> McpServersItemContent(list, vm, editing, showForm, deleteTarget)(this, index) }
            }
            LoadingOverlay(isVisible = loading)
        }
    }
    // Saving closes the form at once, without waiting for the save call to finish.
    if (showForm.value) McpServerFormDialog(editing.value, onDismiss = { showForm.value = false }) { vm.save(it); showForm.value = false }
    deleteTarget.value?.let { server ->
        AlertDialog(
            onDismissRequest = { deleteTarget.value = null },
            title = { Text(stringResource(R.string.mcp_confirm_delete)) },
            text = { Text(stringResource(R.string.mcp_delete_message, server.name)) },
            confirmButton = { TextButton(onClick = { deleteTarget.value = null; vm.delete(server.id) }) { Text(stringResource(R.string.common_delete)) } },
            dismissButton = { TextButton(onClick = { deleteTarget.value = null }) { Text(stringResource(R.string.common_cancel)) } },
        )
    }
    // The server id in the pair is ignored here; only the tool names are shown.
    vm.testResult.collectAsState().value?.let { (_, tools) ->
        AlertDialog(
            onDismissRequest = vm::closeTestResult,
            title = { Text(stringResource(R.string.mcp_tools_title)) },
            text = {
                Column(Modifier.heightIn(max = 400.dp).verticalScroll(rememberScrollState())) {
                    // An empty list shows one message. Otherwise each tool name appears on its own
                    // bulleted line.
                    if (tools.isEmpty()) Text(stringResource(R.string.mcp_tools_empty))
                    tools.forEach { Text("• $it") }
                }
            },
            confirmButton = { TextButton(onClick = vm::closeTestResult) { Text(stringResource(R.string.common_close)) } },
        )
    }
}

/** 一个服务器的卡片：名称、传输方式、连接状态与工具数，以及连接 / 断开、测试、编辑、删除、启停。 */
@Composable
internal fun McpServerCard(
    server: McpServer,
    onEdit: () -> Unit,
    onDelete: () -> Unit,
    onToggle: () -> Unit,
    onConnect: () -> Unit,
    onDisconnect: () -> Unit,
    onTest: () -> Unit,
) {
    GlassCard(Modifier.fillMaxWidth()) {
        Row(verticalAlignment = Alignment.CenterVertically) {
            Column(Modifier.weight(1f)) {
                Text(server.name, style = MaterialTheme.typography.titleMedium)
                // stdio servers show their command and other servers their URL. A missing value
                // shows as empty text.
                Text(if (server.transport == "stdio") server.command.orEmpty() else server.url.orEmpty(), style = MaterialTheme.typography.bodySmall)
                Text(
                    stringResource(if (server.connected) R.string.mcp_connected else R.string.mcp_disconnected) + " · " +
                        stringResource(R.string.mcp_tool_count, server.toolCount),
                    style = MaterialTheme.typography.labelSmall,
                    color = if (server.connected) MaterialTheme.colorScheme.primary else MaterialTheme.colorScheme.onSurfaceVariant,
                )
            }
            // The switch's new value is dropped; `onToggle` takes no argument, so the caller works
            // out the new state.
            Switch(checked = server.enabled, onCheckedChange = { onToggle() })
        }
        Row {
            // Only one of connect and disconnect is shown. Connect and test are disabled while the
            // server is off, but disconnect stays available.
            if (server.connected) TextButton(onClick = onDisconnect) { Text(stringResource(R.string.mcp_disconnect)) }
            else TextButton(onClick = onConnect, enabled = server.enabled) { Text(stringResource(R.string.mcp_connect)) }
            TextButton(onClick = onTest, enabled = server.enabled) { Text(stringResource(R.string.mcp_test)) }
            TextButton(onClick = onEdit) { Text(stringResource(R.string.common_edit)) }
            TextButton(onClick = onDelete) { Text(stringResource(R.string.common_delete), color = MaterialTheme.colorScheme.error) }
        }
    }
}

/**
 * One `Gson` instance and the reflected `Map<String, String>` type are shared by every form.
 * `fromJson` needs the full generic type to build a string map instead of a raw map.
 */
private val gson = Gson()
private val stringMapType = object : TypeToken<Map<String, String>>() {}.type

/** 表单：名称、传输方式；HTTP 填 URL 与请求头（JSON 对象），stdio 填命令、参数（每行一个）与环境变量（JSON 对象）。 */
@Composable
private fun McpServerFormDialog(editing: McpServer?, onDismiss: () -> Unit, onSave: (McpServer) -> Unit) {
    val name = remember { mutableStateOf(editing?.name.orEmpty()) }
    val transport = remember { mutableStateOf(editing?.transport ?: "streamable-http") }
    val url = remember { mutableStateOf(editing?.url.orEmpty()) }
    // A missing or empty header map starts as an empty field instead of the text `{}`.
    val headers = remember { mutableStateOf(editing?.headers?.takeIf { it.isNotEmpty() }?.let(gson::toJson).orEmpty()) }
    val command = remember { mutableStateOf(editing?.command.orEmpty()) }
    // Args are edited one per line. For example, the list `[-y, pkg]` becomes the text `-y`
    // newline `pkg`.
    val args = remember { mutableStateOf(editing?.args.orEmpty().joinToString("\n")) }
    val env = remember { mutableStateOf(editing?.env?.takeIf { it.isNotEmpty() }?.let(gson::toJson).orEmpty()) }
    val autoConnect = remember { mutableStateOf(editing?.autoConnect ?: false) }
    // Blank text gives an empty map, valid JSON gives the parsed map, and text that fails to parse
    // gives null. Null is what marks a field as an error and disables Save.
    fun map(text: String): Map<String, String>? = if (text.isBlank()) emptyMap() else runCatching { gson.fromJson<Map<String, String>>(text, stringMapType) }.getOrNull()
    // Both maps are recomputed on every recomposition, so the error state follows each keystroke.
    val headerMap = map(headers.value)
    val envMap = map(env.value)
    // Any transport other than `stdio` is treated as HTTP by the form.
    val stdio = transport.value == "stdio"
    // The saved server keeps the edited id and enabled flag; a new one gets an empty id and starts
    // enabled. The URL is sent only for HTTP and the command only for stdio. Headers, env and args
    // are always sent from their current text. Args are split by line, trimmed, and stripped of
    // empty lines.
    AlertDialog(
        onDismissRequest = onDismiss,
        title = { Text(stringResource(if (editing == null) R.string.mcp_new else R.string.mcp_edit)) },
        text = {
            Column(Modifier.heightIn(max = 480.dp).verticalScroll(rememberScrollState())) {
                OutlinedTextField(name.value, { name.value = it }, label = { Text(stringResource(R.string.mcp_name_label)) }, singleLine = true)
                Text(stringResource(R.string.mcp_transport_label), Modifier.padding(top = 8.dp))
                Row(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                    // Choosing HTTP always writes `streamable-http`, even when the server being
                    // edited had another non-stdio transport.
                    FilterChip(selected = !stdio, onClick = { transport.value = "streamable-http" }, label = { Text("HTTP") })
                    FilterChip(selected = stdio, onClick = { transport.value = "stdio" }, label = { Text("stdio") })
                }
                if (stdio) {
                    OutlinedTextField(command.value, { command.value = it }, label = { Text(stringResource(R.string.mcp_command_label)) }, singleLine = true)
                    OutlinedTextField(args.value, { args.value = it }, label = { Text(stringResource(R.string.mcp_args_label)) }, minLines = 2)
                    // An invalid env field shows only the error outline, while invalid headers
                    // also get a message line.
                    OutlinedTextField(env.value, { env.value = it }, label = { Text(stringResource(R.string.mcp_env_label)) }, isError = envMap == null)
                } else {
                    OutlinedTextField(url.value, { url.value = it }, label = { Text(stringResource(R.string.mcp_url_label)) }, singleLine = true)
                    OutlinedTextField(
                        headers.value, { headers.value = it }, label = { Text(stringResource(R.string.mcp_headers_label)) },
                        placeholder = { Text(stringResource(R.string.mcp_headers_hint)) }, isError = headerMap == null,
                    )
                    // Shown only while the headers text fails to parse.
                    if (headerMap == null) Text(stringResource(R.string.mcp_headers_error), color = MaterialTheme.colorScheme.error)
                }
                Row(verticalAlignment = Alignment.CenterVertically) {
                    Text(stringResource(R.string.mcp_auto_connect_label), Modifier.weight(1f))
                    Switch(checked = autoConnect.value, onCheckedChange = { autoConnect.value = it })
                }
            }
        },
        confirmButton = {
            TextButton(
                enabled = name.value.isNotBlank() && headerMap != null && envMap != null && (if (stdio) command.value.isNotBlank() else url.value.isNotBlank()),
                onClick = {
                    onSave(
                        McpServer(
                            id = editing?.id.orEmpty(), enabled = editing?.enabled ?: true, name = name.value.trim(), transport = transport.value,
                            autoConnect = autoConnect.value, url = url.value.trim().takeIf { !stdio }, headers = headerMap.orEmpty(),
                            command = command.value.trim().takeIf { stdio }, args = args.value.lines().map { it.trim() }.filter { it.isNotEmpty() },
                            env = envMap.orEmpty(),
                        ),
                    )
                },
            ) { Text(stringResource(R.string.common_save)) }
        },
        dismissButton = { TextButton(onClick = onDismiss) { Text(stringResource(R.string.common_cancel)) } },
    )
}
