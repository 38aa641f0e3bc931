package com.selvoria.app.ui.screens.extensions

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Add
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.ExperimentalMaterial3Api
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
import com.selvoria.app.data.model.Channel
import com.selvoria.app.ui.components.EmptyState
import com.selvoria.app.ui.components.ErrorBanner
import com.selvoria.app.ui.components.GlassCard
import com.selvoria.app.ui.components.LoadingOverlay

/** 频道页：列表、新建 / 编辑（名称、类型、传输方式、描述、启用）、启停与删除确认。 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun ChannelsScreen(onBack: () -> Unit) {
    val vm: ChannelsViewModel = viewModel()
    val list by vm.list.collectAsState()
    val loading by vm.loading.collectAsState()
    val error by vm.error.collectAsState()
    val editing = remember { mutableStateOf<Channel?>(null) }
    val showForm = remember { mutableStateOf(false) }
    val deleteTarget = remember { mutableStateOf<Channel?>(null) }
    Scaffold(
        topBar = {
            TopAppBar(
                title = { Text(stringResource(R.string.channels_title)) },
                navigationIcon = { TopBarNavigationIcon(onBack)() },
                actions = { IconButton(onClick = { editing.value = null; showForm.value = true }) { Icon(Icons.Filled.Add, stringResource(R.string.channels_new)) } },
            )
        },
    ) { padding ->
        Box(Modifier.fillMaxSize().padding(padding)) {
            if (list.isEmpty() && !loading) EmptyState(stringResource(R.string.channels_empty_title), stringResource(R.string.channels_empty_hint))
            LazyColumn(contentPadding = PaddingValues(16.dp), verticalArrangement = Arrangement.spacedBy(12.dp)) {
                error?.let { item { ErrorBanner(it, onDismiss = vm::clearError) } }
                items(list, key = { it.id ?: it.hashCode() }) { channel ->
                    GlassCard(Modifier.fillMaxWidth()) {
                        Row(verticalAlignment = Alignment.CenterVertically) {
                            Column(Modifier.weight(1f)) {
                                Text(channel.name, style = MaterialTheme.typography.titleMedium)
                                Text("${stringResource(R.string.channels_type)}：${channel.type} · ${stringResource(R.string.channels_transport)}：${channel.transport}", style = MaterialTheme.typography.bodySmall)
                                channel.description?.let { Text(it, style = MaterialTheme.typography.bodySmall, color = MaterialTheme.colorScheme.onSurfaceVariant) }
                                Text(stringResource(if (channel.enabled) R.string.channels_status_enabled else R.string.channels_status_disabled), style = MaterialTheme.typography.labelSmall)
                            }
                            Switch(checked = channel.enabled, onCheckedChange = { vm.toggle(channel) })
                        }
                        Row {
                            TextButton(onClick = { editing.value = channel; showForm.value = true }) { Text(stringResource(R.string.common_edit)) }
                            if (!channel.builtin) TextButton(onClick = { deleteTarget.value = channel }) { Text(stringResource(R.string.common_delete), color = MaterialTheme.colorScheme.error) }
                        }
                    }
                }
            }
            LoadingOverlay(isVisible = loading)
        }
    }
    if (showForm.value) {
        val channel = remember { mutableStateOf(editing.value ?: Channel()) }
        val c = channel.value
        AlertDialog(
            onDismissRequest = { showForm.value = false },
            title = { Text(stringResource(if (editing.value == null) R.string.channels_new_custom else R.string.channels_edit)) },
            text = {
                Column {
                    OutlinedTextField(c.name, { channel.value = c.copy(name = it) }, label = { Text(stringResource(R.string.channels_name_label)) }, singleLine = true)
                    OutlinedTextField(c.type, { channel.value = c.copy(type = it) }, label = { Text(stringResource(R.string.channels_type_label)) }, singleLine = true)
                    OutlinedTextField(c.transport, { channel.value = c.copy(transport = it) }, label = { Text(stringResource(R.string.channels_transport_label)) }, singleLine = true)
                    OutlinedTextField(c.description.orEmpty(), { channel.value = c.copy(description = it.ifEmpty { null }) }, label = { Text(stringResource(R.string.channels_description_label)) })
                    Row(verticalAlignment = Alignment.CenterVertically) {
                        Text(stringResource(R.string.channels_enabled_label), Modifier.weight(1f))
                        Switch(checked = c.enabled, onCheckedChange = { channel.value = c.copy(enabled = it) })
                    }
                }
            },
            confirmButton = { TextButton(enabled = c.name.isNotBlank(), onClick = { vm.save(c); showForm.value = false }) { Text(stringResource(R.string.common_save)) } },
            dismissButton = { TextButton(onClick = { showForm.value = false }) { Text(stringResource(R.string.common_cancel)) } },
        )
    }
    deleteTarget.value?.let { channel ->
        AlertDialog(
            onDismissRequest = { deleteTarget.value = null },
            title = { Text(stringResource(R.string.channels_confirm_delete)) },
            text = { Text(stringResource(R.string.channels_delete_message, channel.name)) },
            confirmButton = { TextButton(onClick = { deleteTarget.value = null; channel.id?.let(vm::delete) }) { Text(stringResource(R.string.common_delete)) } },
            dismissButton = { TextButton(onClick = { deleteTarget.value = null }) { Text(stringResource(R.string.common_cancel)) } },
        )
    }
}
