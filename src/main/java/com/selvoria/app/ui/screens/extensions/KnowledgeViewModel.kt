/*
 * Holds the knowledge-base document list and the latest semantic search results as state flows.
 * Each flow is filled by a repository call on `unified`. Every write (save, delete, index, rebuild
 * all) ends by calling `load`, so the list is re-read after any change. Saving is a two-step
 * chain: after the create or update returns, the returned document's id is indexed, and that
 * indexing reloads the list a second time.
 */
package com.selvoria.app.ui.screens.extensions

import com.selvoria.app.R
import com.selvoria.app.data.model.KnowledgeDocument
import com.selvoria.app.data.model.KnowledgeSearchResult
import com.selvoria.app.data.repository.createKnowledgeDocument
import com.selvoria.app.data.repository.deleteKnowledgeDocument
import com.selvoria.app.data.repository.indexKnowledgeDocument
import com.selvoria.app.data.repository.listKnowledgeDocuments
import com.selvoria.app.data.repository.rebuildKnowledgeIndex
import com.selvoria.app.data.repository.searchKnowledge
import com.selvoria.app.data.repository.updateKnowledgeDocument
import com.selvoria.app.ui.BaseViewModel
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow

/** 知识库：文档的增删改、索引（切块 + 向量）、重建全部索引与语义搜索。 */
class KnowledgeViewModel : BaseViewModel() {
    /**
     * Current documents. Starts empty and is replaced whole by each successful `load`.
     */
    private val _documents = MutableStateFlow<List<KnowledgeDocument>>(emptyList())
    val documents: StateFlow<List<KnowledgeDocument>> = _documents

    private val _searchResults = MutableStateFlow<List<KnowledgeSearchResult>>(emptyList())
    val searchResults: StateFlow<List<KnowledgeSearchResult>> = _searchResults

    /**
     * Stays false until the first successful search, so the screen can tell "never searched" apart
     * from "searched with no hits".
     */
    private val _searched = MutableStateFlow(false)
    /** 搜索过（显示结果区）。 */
    val searched: StateFlow<Boolean> = _searched

    init {
        load()
    }

    /**
     * The success block receives the list returned by `listKnowledgeDocuments` and swaps it in.
     */
    fun load() = launchResult({ unified.listKnowledgeDocuments() }) { _documents.value = it }

    /** 保存后文档要重新索引，随即索引它。 */
    fun save(editing: KnowledgeDocument?, doc: KnowledgeDocument, onDone: () -> Unit) {
        // Validation picks the most specific message: both fields blank gives one combined error
        // instead of two. Nothing is sent when any check fails.
        when {
            doc.title.isBlank() && doc.content.isBlank() -> return run { _error.value = string(R.string.knowledge_title_content_required) }
            doc.title.isBlank() -> return run { _error.value = string(R.string.knowledge_title_required) }
            doc.content.isBlank() -> return run { _error.value = string(R.string.knowledge_content_required) }
        }
        // A null `editing` id means a new document, so create is chosen. Otherwise the existing id
        // is updated with the new fields.
        val id = editing?.id
        launchResult({ if (id == null) unified.createKnowledgeDocument(doc) else unified.updateKnowledgeDocument(id, doc) }) { saved ->
            clearError()
            onDone()
            load()
            // Indexing starts only when the returned document carries an id. Its own success block
            // reloads the list after the `load` just above.
            saved.id?.let(::indexDoc)
        }
    }

    fun delete(doc: KnowledgeDocument) {
        val id = doc.id ?: return
        launchResult({ unified.deleteKnowledgeDocument(id) }) { load() }
    }

    fun indexDoc(id: String) = launchResult({ unified.indexKnowledgeDocument(id) }) {
        showToast(string(R.string.knowledge_index_rebuilt))
        load()
    }

    fun rebuildAll() = launchResult({ unified.rebuildKnowledgeIndex() }) {
        showToast(string(R.string.knowledge_all_index_rebuilt))
        load()
    }

    /**
     * Results replace the previous search whole, and `searched` flips to true only on success.
     */
    fun search(query: String) = launchResult({ unified.searchKnowledge(query) }) {
        _searchResults.value = it
        _searched.value = true
    }
}
