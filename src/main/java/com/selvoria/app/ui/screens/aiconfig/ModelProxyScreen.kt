package com.selvoria.app.ui.screens.aiconfig

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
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
import com.selvoria.app.R
import com.selvoria.app.data.local.db.LocalAiModelEntity
import com.selvoria.app.ui.components.EmptyState
import com.selvoria.app.ui.components.GlassCard
import com.selvoria.app.ui.components.PageIntro

/** 模型代理：列出模型与其代理（或直连），点开一个设置是否走代理与代理地址。 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun ModelProxyScreen(onBack: () -> Unit) {
    val vm: ModelProxyViewModel = viewModel()
    val models by vm.models.collectAsState()
    val editing = remember { mutableStateOf<LocalAiModelEntity?>(null) }
    Scaffold(
        topBar = {
            TopAppBar(
                title = { Text(stringResource(R.string.model_proxy_title)) },
                navigationIcon = { BackIconContent(onBack)() },
            )
        },
    ) { padding ->
        LazyColumn(Modifier.fillMaxSize().padding(padding), contentPadding = PaddingValues(16.dp), verticalArrangement = Arrangement.spacedBy(12.dp)) {
            item {
                PageIntro(stringResource(R.string.model_proxy_subtitle), stringResource(R.string.model_proxy_description))
                Text(stringResource(R.string.model_proxy_status_count, models.count { it.proxyUrl.isNotBlank() }), style = MaterialTheme.typography.labelLarge)
            }
            if (models.isEmpty()) item { EmptyState(stringResource(R.string.model_proxy_empty)) }
            items(models, key = { it.id }) { m ->
                GlassCard(Modifier.fillMaxWidth().clickable { editing.value = m }, cornerRadius = 14) {
                    Text(m.name, style = MaterialTheme.typography.titleMedium)
                    Text(
                        if (m.proxyUrl.isBlank()) stringResource(R.string.model_proxy_direct) else stringResource(R.string.model_proxy_enabled, m.proxyUrl),
                        style = MaterialTheme.typography.bodySmall,
                    )
                }
            }
        }
    }
    editing.value?.let { m -> ProxyDialog(m, onDismiss = { editing.value = null }) { enabled, url -> vm.save(m, enabled, url); editing.value = null } }
}

/** 开启代理时地址必填。 */
@Composable
private fun ProxyDialog(model: LocalAiModelEntity, onDismiss: () -> Unit, onSave: (Boolean, String) -> Unit) {
    val enabled = remember { mutableStateOf(model.proxyUrl.isNotBlank()) }
    val url = remember { mutableStateOf(model.proxyUrl) }
    val missing = remember { mutableStateOf(false) }
    AlertDialog(
        onDismissRequest = onDismiss,
        title = { Text(model.name) },
        text = {
            Column(verticalArrangement = Arrangement.spacedBy(8.dp)) {
                Row(verticalAlignment = Alignment.CenterVertically) {
                    Text(stringResource(R.string.model_proxy_enable), Modifier.weight(1f))
                    Switch(checked = enabled.value, onCheckedChange = { enabled.value = it; missing.value = false })
                }
                OutlinedTextField(
                    value = url.value,
                    onValueChange = { url.value = it; missing.value = false },
                    label = { Text(stringResource(R.string.model_proxy_url)) },
                    placeholder = { Text(stringResource(R.string.model_proxy_url_hint)) },
                    enabled = enabled.value,
                    isError = missing.value,
                    singleLine = true,
                )
                if (missing.value) Text(stringResource(R.string.model_proxy_url_required), color = MaterialTheme.colorScheme.error)
            }
        },
        confirmButton = {
            TextButton(onClick = { if (enabled.value && url.value.isBlank()) missing.value = true else onSave(enabled.value, url.value) }) {
                Text(stringResource(R.string.model_proxy_save))
            }
        },
        dismissButton = { TextButton(onClick = onDismiss) { Text(stringResource(R.string.common_cancel)) } },
    )
}
