/*
 * Knowledge base access for both modes. Local mode hands every call to the knowledge manager;
 * remote mode calls the server. Documents are saved first and indexed in a separate step, either
 * one at a time with indexKnowledgeDocument or all at once with rebuildKnowledgeIndex, so search
 * sees only indexed content.
 */
package com.selvoria.app.data.repository

import com.selvoria.app.data.local.knowledgeManager
import com.selvoria.app.data.model.KnowledgeDocument
import com.selvoria.app.data.model.KnowledgeSearchResult

// 知识库：本地模式由 KnowledgeManager（Room + embedding 模型）作答，服务器模式走 api/knowledge。

suspend fun UnifiedRepository.listKnowledgeDocuments(): Resource<List<KnowledgeDocument>> =
    either(onLocal = { knowledgeManager.listDocuments() }, onRemote = { call { listKnowledgeDocuments() } })

/** 保存后文档是未索引的。 */
suspend fun UnifiedRepository.createKnowledgeDocument(doc: KnowledgeDocument): Resource<KnowledgeDocument> =
    either(onLocal = { knowledgeManager.saveDocument(null, doc) }, onRemote = { call { createKnowledgeDocument(doc) } })

/**
 * Local saveDocument takes the id here and null for creation, so create and update share one
 * method.
 */
suspend fun UnifiedRepository.updateKnowledgeDocument(id: String, doc: KnowledgeDocument): Resource<KnowledgeDocument> =
    either(onLocal = { knowledgeManager.saveDocument(id, doc) }, onRemote = { call { updateKnowledgeDocument(id, doc) } })

/**
 * Deletes the document through either and returns Unit in both modes.
 */
suspend fun UnifiedRepository.deleteKnowledgeDocument(id: String): Resource<Unit> =
    either(onLocal = { knowledgeManager.deleteDocument(id) }, onRemote = { call { deleteKnowledgeDocument(id) } })

/**
 * Indexes one document and returns it in its updated state.
 */
suspend fun UnifiedRepository.indexKnowledgeDocument(id: String): Resource<KnowledgeDocument> =
    either(onLocal = { knowledgeManager.indexDocument(id) }, onRemote = { call { indexKnowledgeDocument(id) } })

/**
 * The server reply is ignored and replaced with Unit, so both modes return the same type.
 */
suspend fun UnifiedRepository.rebuildKnowledgeIndex(): Resource<Unit> =
    either(onLocal = { knowledgeManager.rebuildAll() }, onRemote = { call { rebuildKnowledgeIndex(); Unit } })

/**
 * Searches with the query through the chosen side and returns its results as given.
 */
suspend fun UnifiedRepository.searchKnowledge(query: String): Resource<List<KnowledgeSearchResult>> =
    either(onLocal = { knowledgeManager.search(query) }, onRemote = { call { searchKnowledge(query) } })
