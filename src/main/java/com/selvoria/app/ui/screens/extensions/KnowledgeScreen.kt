/*
 * Builds the knowledge base UI over KnowledgeViewModel. It collects documents, search results, a
 * searched flag, error and loading, and renders one LazyColumn with stats, search, results and
 * document cards. Editing or adding sets `editingItem` and then `showForm`. DocumentForm builds a
 * KnowledgeDocument and passes it to `vm.save` with `onClose`. Deletion goes through
 * `deleteTarget` and a confirm dialog, and the sync button calls `vm.rebuildAll`.
 */
package com.selvoria.app.ui.screens.extensions

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Add
import androidx.compose.material.icons.filled.Sync
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.material3.TopAppBar
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import androidx.lifecycle.viewmodel.compose.viewModel
import com.selvoria.app.R
import com.selvoria.app.data.model.KnowledgeDocument
import com.selvoria.app.data.model.KnowledgeSearchResult
import com.selvoria.app.ui.components.Badge
import com.selvoria.app.ui.components.EmptyState
import com.selvoria.app.ui.components.ErrorBanner
import com.selvoria.app.ui.components.GlassCard
import com.selvoria.app.ui.components.LoadingOverlay
import com.selvoria.app.ui.components.SectionHeader

/** 知识库页：统计、搜索与结果、文档列表（编辑、索引、删除）与新建 / 编辑表单。 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun KnowledgeScreen(onBack: () -> Unit) {
    val vm: KnowledgeViewModel = viewModel()
    val documents = vm.documents.collectAsState()
    val searchResults = vm.searchResults.collectAsState()
    val searched = vm.searched.collectAsState()
    val error = vm.error.collectAsState()
    val loading = vm.loading.collectAsState()
    // The query text is owned here and passed, with `vm`, to SearchFieldItem.
    val query = remember { mutableStateOf("") }
    val editingItem = remember { mutableStateOf<KnowledgeDocument?>(null) }
    val showForm = remember { mutableStateOf(false) }
    val deleteTarget = remember { mutableStateOf<KnowledgeDocument?>(null) }
    // The add action clears `editingItem` before showing the form, so the form opens blank and
    // titles itself as new.
    Scaffold(
        topBar = {
            TopAppBar(
                title = { Text(stringResource(R.string.knowledge_title)) },
                navigationIcon = { BackNavigationIcon(onBack) },
                actions = {
                    IconButton(onClick = vm::rebuildAll) { Icon(Icons.Filled.Sync, stringResource(R.string.knowledge_rebuild_all)) }
                    IconButton(onClick = { editingItem.value = null; showForm.value = true }) { Icon(Icons.Filled.Add, stringResource(R.string.knowledge_new_doc)) }
                },
            )
        },
    ) { padding ->
        Box(Modifier.fillMaxSize().padding(padding)) {
            // One snapshot of the list feeds the stats, the empty check, the keys and the cards,
            // so they always agree.
            val docs = documents.value
            LazyColumn(Modifier.fillMaxSize(), contentPadding = PaddingValues(16.dp), verticalArrangement = Arrangement.spacedBy(12.dp)) {
                // The error banner is the first list item and scrolls with the content.
                error.value?.let { item { ErrorBanner(it, onDismiss = vm::clearError) } }
                item {
                    // Counts are derived from the current list on each recomposition, and pending
                    // is total minus indexed. For example, 5 documents with 3 indexed show 5, 3
                    // and 2.
                    val indexed = docs.count { it.indexed }
                    Row(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                        Badge(stringResource(R.string.knowledge_stat_total, docs.size))
                        Badge(stringResource(R.string.knowledge_stat_indexed, indexed))
                        Badge(stringResource(R.string.knowledge_stat_pending, docs.size - indexed))
                    }
                }
                item { SearchFieldItem(vm, query) }
                // Results appear only after a search has run. A search with no hits still shows
                // the header, just with no rows under it.
                if (searched.value) {
                    item { SearchResultsHeaderItem(searchResults) }
                    // Adds the result rows straight into this LazyColumn rather than a nested
                    // list.
                    searchResultItems(searchResults.value)
                }
                item { SectionHeader(stringResource(R.string.knowledge_doc_list)) }
                // The empty state waits until loading is false, so the first load does not flash
                // it.
                if (docs.isEmpty() && !loading.value) {
                    item { EmptyState(stringResource(R.string.knowledge_empty_title), stringResource(R.string.knowledge_empty_hint), Modifier.heightIn(max = 320.dp)) }
                }
                // The key uses the document id, falling back to the object's `hashCode` when the
                // id is null. ItemKey and ItemContentType are given the same list snapshot as the
                // items.
                items(
                    docs.size,
                    key = ItemKey({ (it as KnowledgeDocument).id ?: it.hashCode() }, docs),
                    contentType = ItemContentType(NullItemContentType, docs),
                ) { i ->
                    val doc = docs[i]
                    // Each button delegates to a helper that gets the document and either the
                    // screen state or `vm`.
                    DocumentCard(
                        doc,
                        onEdit = { EditDocumentClick(doc, editingItem, showForm) },
                        onDelete = { DeleteDocumentClick(doc, deleteTarget) },
                        onIndex = { IndexDocumentClick(doc, vm) },
                    )
                }
            }
            // Unlike the hook screen, this overlay shows whenever loading is true, even over an
            // existing list.
            LoadingOverlay(isVisible = loading.value)
        }
    }
    // The form is composed only while `showForm` is true, so its fields are reseeded on every
    // open.
    if (showForm.value) DocumentForm(vm, editingItem.value) { showForm.value = false }
    // Shown while `deleteTarget` is set, with the title filling the message. Confirming calls
    // `vm.delete`, and dismissing clears the target.
    deleteTarget.value?.let { doc ->
        ConfirmDeleteDialog(
            stringResource(R.string.knowledge_confirm_delete), stringResource(R.string.knowledge_confirm_delete_msg, doc.title),
            onConfirm = { vm.delete(doc) }, onDismiss = { deleteTarget.value = null },
        )
    }
}

/**
 * Form for a new document (when `editing` is null) or for editing one. On save, title and content
 * are trimmed and a blank source becomes null. Tags are split on ASCII or full-width commas,
 * trimmed, and empty ones dropped; for example, "a, b，，c" becomes [a, b, c].
 */
@Composable
private fun DocumentForm(vm: KnowledgeViewModel, editing: KnowledgeDocument?, onClose: () -> Unit) {
    val d = editing ?: KnowledgeDocument()
    // Fields are keyed on `editing`, so opening another document resets them instead of keeping
    // the previous draft.
    val title = remember(editing) { mutableStateOf(d.title) }
    val content = remember(editing) { mutableStateOf(d.content) }
    val source = remember(editing) { mutableStateOf(d.source.orEmpty()) }
    // Tags are shown as ", "-joined text, which the save path splits back into a list.
    val tags = remember(editing) { mutableStateOf(d.tags.joinToString(", ")) }
    // Unlike the hook form, the title checks only for null, and `editing` is passed to `save`
    // unchanged.
    FormDialog(
        title = stringResource(if (editing == null) R.string.knowledge_new_doc else R.string.knowledge_edit_doc),
        onDismiss = onClose,
        onSave = {
            val doc = d.copy(
                title = title.value.trim(), content = content.value.trim(), source = source.value.ifBlank { null },
                tags = tags.value.split(',', '，').map { it.trim() }.filter { it.isNotEmpty() },
            )
            vm.save(editing, doc, onClose)
        },
    ) {
        FormField(title, R.string.knowledge_title_required)
        // Only the content field is multi-line.
        FormField(content, R.string.knowledge_content_required, singleLine = false)
        FormField(source, R.string.knowledge_source_label)
        FormField(tags, R.string.knowledge_tags_label)
    }
}

/** 一篇文档的卡片：标题、是否已索引、来源与标签、正文开头，以及编辑、索引、删除。 */
@Composable
private fun DocumentCard(doc: KnowledgeDocument, onEdit: () -> Unit, onDelete: () -> Unit, onIndex: () -> Unit) {
    GlassCard(Modifier.fillMaxWidth()) {
        // An empty title shows the unnamed label instead of a blank heading.
        Text(doc.title.ifBlank { stringResource(R.string.knowledge_unnamed) }, style = MaterialTheme.typography.titleMedium)
        // The indexed flag appears as yes or no after the `knowledge_reindex` label, followed by
        // the creation time from `shownTime`.
        Text(
            stringResource(R.string.knowledge_reindex) + "：" + stringResource(if (doc.indexed) R.string.common_yes else R.string.common_no) +
                " · " + stringResource(R.string.knowledge_created_at, shownTime(doc.createdAt)),
            style = MaterialTheme.typography.bodySmall, color = MaterialTheme.colorScheme.onSurfaceVariant,
        )
        doc.source?.let { Text(stringResource(R.string.knowledge_source, it), style = MaterialTheme.typography.bodySmall) }
        // A document with no tags gets no tag line at all. Tags are joined with "、" for display,
        // not with the comma the form uses.
        if (doc.tags.isNotEmpty()) Text(stringResource(R.string.knowledge_tags, doc.tags.joinToString("、")), style = MaterialTheme.typography.bodySmall)
        // The content preview is capped at three lines.
        Text(doc.content, style = MaterialTheme.typography.bodyMedium, maxLines = 3)
        Row {
            TextButton(onClick = onEdit) { Text(stringResource(R.string.common_edit)) }
            TextButton(onClick = onIndex) { Text(stringResource(R.string.knowledge_reindex)) }
            TextButton(onClick = onDelete) { Text(stringResource(R.string.common_delete)) }
        }
    }
}

/** 一条搜索结果：文档标题、相似度与命中的块。 */
@Composable
internal fun SearchResultCard(result: KnowledgeSearchResult) {
    GlassCard(Modifier.fillMaxWidth()) {
        // A null title falls back to the unnamed label.
        Text(result.title ?: stringResource(R.string.knowledge_unnamed), style = MaterialTheme.typography.titleSmall)
        // The raw score is passed to the `knowledge_similarity` format, which decides how it is
        // printed.
        Text(stringResource(R.string.knowledge_similarity, result.score), style = MaterialTheme.typography.bodySmall, color = MaterialTheme.colorScheme.primary)
        // The matched content is capped at six lines, twice the preview length on document cards.
        Text(result.content, style = MaterialTheme.typography.bodyMedium, maxLines = 6)
    }
}
