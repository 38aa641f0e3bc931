package com.selvoria.app.ui.screens.chat

import androidx.activity.compose.BackHandler
import androidx.activity.compose.rememberLauncherForActivityResult
import androidx.activity.result.contract.ActivityResultContracts
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.LinearProgressIndicator
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Scaffold
import androidx.compose.material3.SnackbarHost
import androidx.compose.material3.SnackbarHostState
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.material3.TopAppBar
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import androidx.lifecycle.viewmodel.compose.viewModel
import com.selvoria.app.R
import java.io.File
import kotlinx.coroutines.launch

/** 会话工作区（workspace/{sessionId}）：浏览目录，上传、下载、预览与删除文件。 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun WorkspaceScreen(sessionId: String, onBack: () -> Unit) {
    val viewModel: WorkspaceViewModel = viewModel(key = "workspace_$sessionId") { WorkspaceViewModel(sessionId) }
    val context = LocalContext.current
    val scope = rememberCoroutineScope()
    val snackbarHost = remember { SnackbarHostState() }
    val files by viewModel.files.collectAsState()
    val currentPath = viewModel.currentPath.collectAsState()
    val uploading = viewModel.uploading.collectAsState()
    val loading by viewModel.loading.collectAsState()
    val error by viewModel.error.collectAsState()
    val openingFile by viewModel.openingFile.collectAsState()
    // 各行共享：正在下载 / 预览的文件路径、预览的本机文件、待确认删除的文件。
    val downloading = remember { mutableStateOf<String?>(null) }
    val previewLoading = remember { mutableStateOf(false) }
    val previewFileName = remember { mutableStateOf<String?>(null) }
    val previewFile = remember { mutableStateOf<File?>(null) }
    val deletingFile = remember { mutableStateOf<WorkspaceFile?>(null) }
    val pendingLegacyDownload = remember { mutableStateOf<PendingLegacyDownload?>(null) }

    val pickFile = rememberLauncherForActivityResult(ActivityResultContracts.GetContent()) { uri ->
        uri?.let { viewModel.upload(context, it) }
    }
    // 系统文档界面选好位置后，保存正在下载的那个文件。
    val createDownloadDocument = rememberLauncherForActivityResult(ActivityResultContracts.CreateDocument("*/*")) { uri ->
        val file = files.find { it.path == downloading.value }
        if (uri != null && file != null) {
            scope.launch { downloadWorkspaceFile(viewModel, context, file, uri, snackbarHost, downloading) }
        } else {
            downloading.value = null
        }
    }

    BackHandler(enabled = currentPath.value.isNotBlank()) { viewModel.navigateUp() }
    LaunchedEffect(error) {
        error?.let {
            snackbarHost.showSnackbar(it)
            viewModel.clearError()
        }
    }
    // 点开的文件：文本与 PDF 交给其他应用，其他类型在页内预览。
    LaunchedEffect(openingFile) {
        val f = openingFile ?: return@LaunchedEffect
        previewFileName.value = f.path
        previewLoading.value = true
        WorkspaceFilePreviewLoader(viewModel, context, f, snackbarHost, previewLoading, previewFileName, previewFile)
        viewModel.clearOpeningFile()
    }
    // Android 10 以下没有系统文档界面的下载：直接存进公共下载目录。
    LaunchedEffect(pendingLegacyDownload.value) {
        val pending = pendingLegacyDownload.value ?: return@LaunchedEffect
        downloading.value = pending.file.path
        WorkspaceFileDownloadNotice(viewModel, context, pending.file, snackbarHost, downloading)
        pendingLegacyDownload.value = null
    }

    Scaffold(
        topBar = {
            TopAppBar(
                title = { WorkspaceScreenTitle(currentPath) },
                navigationIcon = { WorkspaceScreenBackButton(viewModel, onBack) },
                actions = { WorkspaceScreenUploadButton(pickFile, uploading) },
            )
        },
        snackbarHost = { SnackbarHost(snackbarHost) },
    ) { padding ->
        Box(Modifier.fillMaxSize().padding(padding)) {
            if (files.isEmpty() && !loading) {
                Column(
                    Modifier.align(Alignment.Center).padding(32.dp),
                    horizontalAlignment = Alignment.CenterHorizontally,
                    verticalArrangement = Arrangement.spacedBy(8.dp),
                ) {
                    WorkspaceScreenIcons.empty()
                    Text(stringResource(R.string.workspace_empty_title), style = MaterialTheme.typography.titleMedium)
                    Text(
                        stringResource(R.string.workspace_empty_hint),
                        style = MaterialTheme.typography.bodySmall,
                        color = MaterialTheme.colorScheme.onSurfaceVariant,
                    )
                }
            } else {
                LazyColumn(Modifier.fillMaxSize()) {
                    items(
                        files.size,
                        key = ItemKeyLookup({ f: WorkspaceFile -> f.path }, files),
                        contentType = ItemContentTypeLookup({ f: WorkspaceFile -> f.type }, files),
                    ) { i ->
                        ItemContent(
                            files, viewModel, createDownloadDocument, scope, context, downloading, previewLoading,
                            previewFileName, deletingFile, pendingLegacyDownload, snackbarHost, previewFile,
                        )(this, i)
                    }
                }
            }
            if (uploading.value || loading) LinearProgressIndicator(Modifier.fillMaxWidth())
        }
    }

    deletingFile.value?.let { f ->
        AlertDialog(
            onDismissRequest = { deletingFile.value = null },
            title = { Text(stringResource(R.string.workspace_delete_file_title)) },
            text = { Text(stringResource(R.string.workspace_delete_confirm, f.name)) },
            confirmButton = {
                TextButton(onClick = {
                    deletingFile.value = null
                    viewModel.delete(f)
                }) { Text(stringResource(R.string.common_delete), color = MaterialTheme.colorScheme.error) }
            },
            dismissButton = { TextButton(onClick = { deletingFile.value = null }) { Text(stringResource(R.string.common_cancel)) } },
        )
    }
    previewFile.value?.let { f -> FilePreviewDialog(f) { previewFile.value = null } }
}
