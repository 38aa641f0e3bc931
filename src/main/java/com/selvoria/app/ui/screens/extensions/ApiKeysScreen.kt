package com.selvoria.app.ui.screens.extensions

import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import android.widget.Toast
import androidx.compose.foundation.layout.Column
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.material3.TopAppBar
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.stringResource
import androidx.lifecycle.viewmodel.compose.viewModel
import com.selvoria.app.R
import com.selvoria.app.data.model.ApiKey

/** API Key 管理页：列表（[ApiKeysScreenContent]）、新建 / 编辑表单、查看完整 key（可复制）与删除确认。 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun ApiKeysScreen(onNavigateBack: () -> Unit) {
    val vm: ApiKeysViewModel = viewModel()
    val context = LocalContext.current
    val editingKey = remember { mutableStateOf<ApiKey?>(null) }
    val showForm = remember { mutableStateOf(false) }
    val deleteTarget = remember { mutableStateOf<ApiKey?>(null) }
    val error = vm.error.collectAsState()
    val keys = vm.keys.collectAsState()
    val loading = vm.loading.collectAsState()
    Scaffold(
        topBar = {
            TopAppBar(
                title = { Text(stringResource(R.string.apikeys_title)) },
                navigationIcon = { NavigationIconContent(onNavigateBack)() },
                actions = { TopBarActions(vm, editingKey, showForm)(this) },
            )
        },
    ) { padding -> ApiKeysScreenContent(error, vm, keys, loading, editingKey, showForm, deleteTarget)(padding) }

    if (showForm.value) {
        val editing = editingKey.value
        val name = remember(editing) { mutableStateOf(editing?.name ?: "") }
        val key = remember(editing) { mutableStateOf("") }
        AlertDialog(
            onDismissRequest = { showForm.value = false },
            title = { Text(stringResource(if (editing == null) R.string.apikeys_new_key_title else R.string.apikeys_edit_key_title)) },
            text = {
                Column {
                    OutlinedTextField(name.value, { name.value = it }, singleLine = true, placeholder = { Text(stringResource(R.string.apikeys_name_required)) })
                    // 编辑时留空表示保留原 key，占位显示其遮盖形式。
                    OutlinedTextField(
                        key.value, { key.value = it }, singleLine = true,
                        placeholder = { Text(editing?.key ?: stringResource(R.string.apikeys_key_required)) },
                    )
                }
            },
            confirmButton = {
                TextButton(onClick = { vm.save(editing, name.value, key.value) { showForm.value = false } }) { Text(stringResource(R.string.common_save)) }
            },
            dismissButton = { TextButton(onClick = { showForm.value = false }) { Text(stringResource(R.string.common_cancel)) } },
        )
    }
    deleteTarget.value?.let { target ->
        AlertDialog(
            onDismissRequest = { deleteTarget.value = null },
            title = { Text(stringResource(R.string.apikeys_confirm_delete_title)) },
            text = { Text(stringResource(R.string.apikeys_delete_confirm_msg, target.name ?: "")) },
            confirmButton = { TextButton(onClick = { deleteTarget.value = null; vm.delete(target) }) { Text(stringResource(R.string.common_delete)) } },
            dismissButton = { TextButton(onClick = { deleteTarget.value = null }) { Text(stringResource(R.string.common_cancel)) } },
        )
    }
    vm.viewedKey.collectAsState().value?.let { viewed ->
        AlertDialog(
            onDismissRequest = vm::closeViewedKey,
            title = { Text(stringResource(R.string.apikeys_full_key_title)) },
            text = { Text(viewed.key ?: "") },
            confirmButton = {
                TextButton(onClick = { copyToClipboard(context, viewed.key ?: ""); Toast.makeText(context, R.string.apikeys_key_copied, Toast.LENGTH_SHORT).show() }) {
                    Text(stringResource(R.string.apikeys_copy_key))
                }
            },
            dismissButton = { TextButton(onClick = vm::closeViewedKey) { Text(stringResource(R.string.common_close)) } },
        )
    }
}

internal fun copyToClipboard(context: Context, text: String) {
    (context.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager).setPrimaryClip(ClipData.newPlainText("", text))
}
