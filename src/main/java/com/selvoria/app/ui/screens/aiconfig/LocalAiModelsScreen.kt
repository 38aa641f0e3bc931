/*
 * Lists the stored local AI models and drives the dialogs for editing, deleting, testing and
 * viewing logs. Each dialog is opened by setting a remembered state holder. The top bar and each
 * row receive these holders and set them, and this screen shows a dialog while its holder is set.
 * The model list comes from the view model's flow, so saves and deletes show up without a manual
 * reload.
 */
package com.selvoria.app.ui.screens.aiconfig

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import androidx.lifecycle.viewmodel.compose.viewModel
import com.selvoria.app.R
import com.selvoria.app.data.local.LocalLogger
import com.selvoria.app.data.local.db.LocalAiModelEntity
import com.selvoria.app.ui.components.EmptyState
import com.selvoria.app.ui.components.ErrorBanner
import com.selvoria.app.ui.components.PageIntro

/** 本地 AI 模型：按队列顺序列出 local_ai_models，新建/编辑/复制/删除、设为当前、测试接口，查看本地日志。 */
@Composable
fun LocalAiModelsScreen(onBack: () -> Unit) {
    val vm: LocalAiModelsViewModel = viewModel()
    val models by vm.models.collectAsState()
    val error by vm.error.collectAsState()
    // Filled by the top bar's logs action only when it is tapped, so the dialog shows a snapshot
    // taken at that moment.
    val logRecords = remember { mutableStateOf(emptyList<LocalLogger.Record>()) }
    val showLogs = remember { mutableStateOf(false) }
    // A null model together with showEditDialog true opens the editor for a new model.
    val editingModel = remember { mutableStateOf<LocalAiModelEntity?>(null) }
    val showEditDialog = remember { mutableStateOf(false) }
    val deletingModel = remember { mutableStateOf<LocalAiModelEntity?>(null) }
    val testingModel = remember { mutableStateOf<LocalAiModelEntity?>(null) }
    // While this is null, the test dialog shows the "testing" text.
    val testResult = remember { mutableStateOf<String?>(null) }

    // The top bar receives the same holders, so its actions can open the logs and the new-model
    // editor.
    Scaffold(topBar = { LocalAiModelsTopBar(onBack, logRecords, showLogs, editingModel, showEditDialog)() }) { padding ->
        LazyColumn(
            Modifier.fillMaxSize().padding(padding),
            contentPadding = PaddingValues(16.dp),
            verticalArrangement = Arrangement.spacedBy(12.dp),
        ) {
            item { PageIntro(stringResource(R.string.aiconfig_local_ai_models), stringResource(R.string.aiconfig_local_ai_models_subtitle)) }
            error?.let { item { ErrorBanner(it, onDismiss = vm::clearError) } }
            if (models.isEmpty()) item { EmptyState(stringResource(R.string.aimodels_empty_title), stringResource(R.string.localai_empty_hint)) }
            // Typed as List<Any?> because the key and content type helpers take Any?; the key
            // lambda casts back to the entity.
            val rows: List<Any?> = models
            // Keys are model ids, which must be unique in the list for the lazy column.
            items(rows.size, key = LocalAiModelItemKey({ (it as LocalAiModelEntity).id }, rows), contentType = LocalAiModelItemContentType(LocalAiModelNullContentType, rows)) { i ->
                LocalModelItemContent(rows, vm, editingModel, showEditDialog, deletingModel, testingModel, testResult)(this, i)
            }
        }
    }

    if (showEditDialog.value) {
        // The dialog closes right after save is started; the toast and the list update arrive when
        // it completes.
        LocalAiModelEditDialog(editingModel.value, onDismiss = { showEditDialog.value = false }) {
            vm.save(it)
            showEditDialog.value = false
        }
    }
    // The delete runs only from the confirm button, and the holder is cleared either way.
    deletingModel.value?.let { m ->
        AlertDialog(
            onDismissRequest = { deletingModel.value = null },
            title = { Text(stringResource(R.string.localai_delete_title)) },
            text = { Text(stringResource(R.string.localai_delete_message, m.name)) },
            confirmButton = {
                TextButton(onClick = { vm.delete(m); deletingModel.value = null }) { Text(stringResource(R.string.common_delete)) }
            },
            dismissButton = { TextButton(onClick = { deletingModel.value = null }) { Text(stringResource(R.string.common_cancel)) } },
        )
    }
    // Closing only clears testingModel; testResult keeps its value until something sets it again.
    testingModel.value?.let { m ->
        AlertDialog(
            onDismissRequest = { testingModel.value = null },
            title = { Text(stringResource(R.string.localai_test_title) + " · " + m.name) },
            text = { Text(testResult.value ?: stringResource(R.string.localai_testing)) },
            confirmButton = { TextButton(onClick = { testingModel.value = null }) { Text(stringResource(R.string.common_close)) } },
        )
    }
    if (showLogs.value) {
        AlertDialog(
            onDismissRequest = { showLogs.value = false },
            title = { Text(stringResource(R.string.localai_logs_title)) },
            text = {
                if (logRecords.value.isEmpty()) {
                    Text(stringResource(R.string.localai_no_logs))
                } else {
                    LazyColumn(Modifier.heightIn(max = 420.dp), verticalArrangement = Arrangement.spacedBy(6.dp)) {
                        items(logRecords.value.size) { i ->
                            val r = logRecords.value[i]
                            // The time is cut to at most its first 19 characters.
                            Text("${r.time.take(19)} ${r.level}/${r.tag}  ${r.message}", style = MaterialTheme.typography.bodySmall)
                        }
                    }
                }
            },
            confirmButton = { TextButton(onClick = { showLogs.value = false }) { Text(stringResource(R.string.common_close)) } },
        )
    }
}
