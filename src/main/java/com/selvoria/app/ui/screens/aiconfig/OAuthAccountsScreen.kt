package com.selvoria.app.ui.screens.aiconfig

import android.net.Uri
import androidx.activity.compose.ManagedActivityResultLauncher
import androidx.activity.compose.rememberLauncherForActivityResult
import androidx.activity.result.contract.ActivityResultContracts
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Delete
import androidx.compose.material.icons.filled.Edit
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Button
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
import androidx.compose.runtime.MutableState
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
import com.selvoria.app.data.local.db.LocalOAuthAccountEntity
import com.selvoria.app.data.local.oauth.LocalOAuthProviders
import com.selvoria.app.data.local.oauth.OAuthLoginMode
import com.selvoria.app.data.local.oauth.OAuthProviderSpec
import com.selvoria.app.ui.components.ErrorBanner
import com.selvoria.app.ui.components.GlassCard
import com.selvoria.app.ui.components.PageIntro
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

/** 服务商账号：服务商列表（各自的接入方式与已连接账号数）、已连接账号（状态、到期）、改名、删除。 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun OAuthAccountsScreen(onBack: () -> Unit) {
    val vm: OAuthAccountsViewModel = viewModel()
    val accounts = vm.accounts.collectAsState()
    val loading = vm.loading.collectAsState()
    val pending by vm.pendingLogin.collectAsState()
    val editing by vm.editing.collectAsState()
    val apiKeyProvider = remember { mutableStateOf<OAuthProviderSpec?>(null) }
    val deleteTarget = remember { mutableStateOf<LocalOAuthAccountEntity?>(null) }
    val qwenFilePicker = rememberLauncherForActivityResult(ActivityResultContracts.OpenDocument()) { uri -> uri?.let(vm::importQwen) }
    Scaffold(
        topBar = { TopAppBar(title = { Text(stringResource(R.string.aiconfig_account_title)) }, navigationIcon = { BackIconContent(onBack)() }) },
    ) { padding ->
        OAuthAccountsScreenContent(accounts, qwenFilePicker, vm, apiKeyProvider, deleteTarget, loading)(padding)
    }

    pending?.let { attempt ->
        TextInputDialog("粘贴授权码 · ${attempt.provider.name}", "在浏览器里完成登录后，把页面给出的授权码粘贴到这里", "授权码", "", vm::cancelLogin) {
            vm.completeLogin(it)
        }
    }
    apiKeyProvider.value?.let { p ->
        TextInputDialog(p.name, null, "API Key", "", { apiKeyProvider.value = null }) {
            vm.saveApiKey(p, it)
            apiKeyProvider.value = null
        }
    }
    editing?.let { account -> EditAccountDialog(account, vm) }
    deleteTarget.value?.let { a ->
        AlertDialog(
            onDismissRequest = { deleteTarget.value = null },
            title = { Text(stringResource(R.string.common_delete)) },
            text = { Text("删除账号「${a.label}」？它的模型会一并删除。") },
            confirmButton = { TextButton(onClick = { vm.delete(a); deleteTarget.value = null }) { Text(stringResource(R.string.common_delete)) } },
            dismissButton = { TextButton(onClick = { deleteTarget.value = null }) { Text(stringResource(R.string.common_cancel)) } },
        )
    }
}

/** 列表开头：说明与错误横幅。 */
@Composable
internal fun OAuthAccountsIntro(vm: OAuthAccountsViewModel) {
    val error by vm.error.collectAsState()
    Column(verticalArrangement = Arrangement.spacedBy(12.dp)) {
        PageIntro(stringResource(R.string.aiconfig_account_title), stringResource(R.string.aiconfig_account_subtitle))
        error?.let { ErrorBanner(it, onDismiss = remember(vm) { OAuthAccountsClearErrorReference(vm) }) }
    }
}

/** 服务商卡片的按钮：按接入方式输入 Key、选凭据文件或打开授权页。 */
internal class ProviderCardAction(
    private val provider: OAuthProviderSpec,
    private val qwenFilePicker: ManagedActivityResultLauncher<Array<String>, Uri?>,
    private val vm: OAuthAccountsViewModel,
    private val apiKeyProvider: MutableState<OAuthProviderSpec?>,
) : () -> Unit {
    override fun invoke() {
        when (provider.loginMode) {
            OAuthLoginMode.API_KEY -> apiKeyProvider.value = provider
            OAuthLoginMode.QWEN_CREDENTIAL_IMPORT -> qwenFilePicker.launch(arrayOf("application/json", "*/*"))
            OAuthLoginMode.BROWSER -> vm.startLogin(provider)
        }
    }
}

@Composable
internal fun ProviderCard(provider: OAuthProviderSpec, accountCount: Int, onAdd: () -> Unit) {
    GlassCard(Modifier.fillMaxWidth(), cornerRadius = 14) {
        Row(verticalAlignment = Alignment.CenterVertically) {
            Column(Modifier.weight(1f)) {
                Text(provider.name, style = MaterialTheme.typography.titleMedium)
                Text("已连接 $accountCount 个账号", style = MaterialTheme.typography.bodySmall, color = MaterialTheme.colorScheme.onSurfaceVariant)
            }
            Button(onClick = onAdd) { ProviderCardLoginLabel(provider)(this) }
        }
    }
}

/** 一个已连接账号：名称、服务商、状态（过期的标出）与到期时间；编辑与删除。 */
@Composable
internal fun ConnectedAccountCard(account: LocalOAuthAccountEntity, onEdit: () -> Unit, onDelete: () -> Unit) {
    val expired = account.expiresAt?.let { it < System.currentTimeMillis() } == true
    GlassCard(Modifier.fillMaxWidth(), cornerRadius = 14) {
        Row(verticalAlignment = Alignment.CenterVertically) {
            Column(Modifier.weight(1f)) {
                Text(account.label, style = MaterialTheme.typography.titleMedium)
                Text(LocalOAuthProviders.get(account.provider)?.name ?: account.provider, style = MaterialTheme.typography.bodySmall)
                Text(
                    when {
                        expired -> "已过期"
                        account.status == "connected" -> stringResource(R.string.aiconfig_status_connected)
                        else -> account.status
                    },
                    style = MaterialTheme.typography.bodySmall,
                    color = if (expired) MaterialTheme.colorScheme.error else MaterialTheme.colorScheme.primary,
                )
                Text(
                    account.expiresAt?.let { "到期：" + SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.getDefault()).format(Date(it)) } ?: "长期有效",
                    style = MaterialTheme.typography.bodySmall,
                )
            }
            IconButton(onClick = onEdit) { Icon(Icons.Filled.Edit, contentDescription = stringResource(R.string.common_edit)) }
            IconButton(onClick = onDelete) { Icon(Icons.Filled.Delete, contentDescription = stringResource(R.string.common_delete)) }
        }
    }
}

/** 改账号名称，逐个启停它的模型（开关立即生效）。 */
@Composable
private fun EditAccountDialog(account: LocalOAuthAccountEntity, vm: OAuthAccountsViewModel) {
    val label = remember(account) { mutableStateOf(account.label) }
    val models by vm.editingModels.collectAsState()
    AlertDialog(
        onDismissRequest = vm::closeEdit,
        title = { Text(stringResource(R.string.common_edit)) },
        text = {
            Column(verticalArrangement = Arrangement.spacedBy(8.dp)) {
                OutlinedTextField(value = label.value, onValueChange = { label.value = it }, label = { Text(stringResource(R.string.aimodels_name)) }, singleLine = true)
                models.forEach { m ->
                    Row(verticalAlignment = Alignment.CenterVertically) {
                        Text(m.model, Modifier.weight(1f))
                        Switch(checked = m.enabled, onCheckedChange = { vm.setModelEnabled(m, it) })
                    }
                }
            }
        },
        confirmButton = { TextButton(onClick = { vm.saveLabel(account, label.value) }, enabled = label.value.isNotBlank()) { Text(stringResource(R.string.common_save)) } },
        dismissButton = { TextButton(onClick = vm::closeEdit) { Text(stringResource(R.string.common_cancel)) } },
    )
}

/** 一个输入框的对话框；内容为空时不能确定。 */
@Composable
private fun TextInputDialog(title: String, message: String?, label: String, initial: String, onDismiss: () -> Unit, onConfirm: (String) -> Unit) {
    val text = remember { mutableStateOf(initial) }
    AlertDialog(
        onDismissRequest = onDismiss,
        title = { Text(title) },
        text = {
            Column(verticalArrangement = Arrangement.spacedBy(8.dp)) {
                message?.let { Text(it) }
                OutlinedTextField(value = text.value, onValueChange = { text.value = it }, label = { Text(label) }, singleLine = true)
            }
        },
        confirmButton = { TextButton(onClick = { onConfirm(text.value) }, enabled = text.value.isNotBlank()) { Text(stringResource(R.string.common_confirm)) } },
        dismissButton = { TextButton(onClick = onDismiss) { Text(stringResource(R.string.common_cancel)) } },
    )
}
