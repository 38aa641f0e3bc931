package com.selvoria.app.ui.screens.worldbook

import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material.icons.filled.Add
import androidx.compose.material.icons.filled.AutoAwesome
import androidx.compose.material.icons.filled.Delete
import androidx.compose.material.icons.filled.Edit
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.material3.TopAppBar
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.style.TextOverflow
import androidx.lifecycle.viewmodel.compose.viewModel
import com.selvoria.app.R
import com.selvoria.app.ui.components.LoadingOverlay

// 详情页的图标与按钮内容（返回；编辑、删除书；新条目、AI 生成条目）。
internal val backIcon: @Composable () -> Unit = {
    Icon(Icons.AutoMirrored.Filled.ArrowBack, contentDescription = stringResource(R.string.common_back))
}
internal val editBookIcon: @Composable () -> Unit = {
    Icon(Icons.Filled.Edit, contentDescription = stringResource(R.string.worldbook_edit_book), tint = MaterialTheme.colorScheme.primary)
}
internal val deleteBookIcon: @Composable () -> Unit = {
    Icon(Icons.Filled.Delete, contentDescription = stringResource(R.string.worldbook_delete_book), tint = MaterialTheme.colorScheme.error)
}
internal val newEntryButtonContent: @Composable () -> Unit = {
    Icon(Icons.Filled.Add, contentDescription = null)
    Text(stringResource(R.string.worldbook_new_entry))
}
internal val aiEntriesButtonContent: @Composable () -> Unit = {
    Icon(Icons.Filled.AutoAwesome, contentDescription = null)
    Text(stringResource(R.string.worldbook_ai_generate))
}

/**
 * 世界书详情（worldbook/{id}）：信息卡（启用、绑定角色）、条目列表；顶栏改名与删除书。
 * 条目的新建与编辑在 [EntryEditorDialog] 里，删除先确认。
 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun WorldBookDetailScreen(bookId: String, onBack: () -> Unit) {
    val vm: WorldBookViewModel = viewModel()
    LaunchedEffect(bookId) { vm.load(bookId) }
    val book = vm.book.collectAsState()
    val entries = vm.entries.collectAsState()
    val characters = vm.characters.collectAsState()
    val loading = vm.loading.collectAsState()
    val error by vm.error.collectAsState()
    val editing by vm.editingEntry.collectAsState()
    val generating by vm.generating.collectAsState()
    val showEditBookDialog = remember { mutableStateOf(false) }
    val showDeleteBookDialog = remember { mutableStateOf(false) }
    val showBindCharacterDialog = remember { mutableStateOf(false) }
    val showAiEntriesDialog = remember { mutableStateOf(false) }
    val deleteEntryId = remember { mutableStateOf<String?>(null) }

    Scaffold(
        topBar = {
            TopAppBar(
                title = {
                    Text(book.value?.name ?: stringResource(R.string.worldbook_detail_title), maxLines = 1, overflow = TextOverflow.Ellipsis)
                },
                navigationIcon = { IconButton(onClick = onBack) { backIcon() } },
                actions = { with(TopAppBarActions(showEditBookDialog, showDeleteBookDialog)) { Actions() } },
            )
        },
    ) { padding ->
        WorldBookDetailContent(
            book, characters, vm, entries, showBindCharacterDialog, showAiEntriesDialog, deleteEntryId, loading,
        )(padding)
        LoadingOverlay(isVisible = generating, message = stringResource(R.string.worldbook_ai_generating_message))
    }

    error?.let { msg ->
        AlertDialog(
            onDismissRequest = vm::clearError,
            text = { Text(msg) },
            confirmButton = { TextButton(onClick = vm::clearError) { Text(stringResource(R.string.common_ok)) } },
        )
    }
    if (showAiEntriesDialog.value) {
        AiEntriesDialog(
            onDismiss = { showAiEntriesDialog.value = false },
            onGenerate = {
                showAiEntriesDialog.value = false
                vm.aiGenerateEntries(it)
            },
        )
    }
    editing?.let { entry -> EntryEditorDialog(entry, onDismiss = vm::cancelEditEntry, onSave = vm::saveEntry) }
    if (showEditBookDialog.value) {
        BookEditDialog(
            title = stringResource(R.string.worldbook_edit_book_title),
            confirmText = stringResource(R.string.common_save),
            initialName = book.value?.name.orEmpty(),
            initialDescription = book.value?.description.orEmpty(),
            onDismiss = { showEditBookDialog.value = false },
            onConfirm = { name, description ->
                showEditBookDialog.value = false
                vm.updateBook(name, description)
            },
        )
    }
    if (showBindCharacterDialog.value) {
        BindCharacterDialog(
            characters = characters.value,
            boundIds = book.value?.characterIds.orEmpty(),
            onDismiss = { showBindCharacterDialog.value = false },
            onConfirm = {
                showBindCharacterDialog.value = false
                vm.bindCharacters(it)
            },
        )
    }
    if (showDeleteBookDialog.value) {
        ConfirmDeleteDialog(
            title = stringResource(R.string.worldbook_delete_book_title),
            message = stringResource(R.string.worldbook_delete_book_message, book.value?.name.orEmpty()),
            onDismiss = { showDeleteBookDialog.value = false },
            onConfirm = {
                showDeleteBookDialog.value = false
                vm.deleteBook(onBack)
            },
        )
    }
    deleteEntryId.value?.let { id ->
        ConfirmDeleteDialog(
            title = stringResource(R.string.worldbook_delete_entry_title),
            message = stringResource(R.string.worldbook_delete_entry_message),
            onDismiss = { deleteEntryId.value = null },
            onConfirm = {
                deleteEntryId.value = null
                vm.deleteEntry(id)
            },
        )
    }
}

@Composable
private fun ConfirmDeleteDialog(title: String, message: String, onDismiss: () -> Unit, onConfirm: () -> Unit) {
    AlertDialog(
        onDismissRequest = onDismiss,
        title = { Text(title) },
        text = { Text(message) },
        confirmButton = {
            TextButton(onClick = onConfirm) { Text(stringResource(R.string.common_delete), color = MaterialTheme.colorScheme.error) }
        },
        dismissButton = { TextButton(onClick = onDismiss) { Text(stringResource(R.string.common_cancel)) } },
    )
}
