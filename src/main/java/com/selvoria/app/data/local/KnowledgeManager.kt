/*
 * Keeps a small retrieval store. Documents go into the knowledge DAO. indexDocument splits a
 * document's content into overlapping chunks and stores one embedding per chunk as JSON. search
 * embeds the query the same way and ranks stored chunks by cosine similarity. Embeddings are
 * produced only through the failover coordinator on the embedding queue. saveDocument always
 * leaves a document unindexed, so an index call must follow every save. searchPrompt wraps search
 * for the chat pipeline: it swallows errors and filters hits by each document's scope.
 */
package com.selvoria.app.data.local

import com.selvoria.app.data.local.db.LocalKnowledgeChunkEntity
import com.selvoria.app.data.local.db.LocalKnowledgeDocumentEntity
import com.selvoria.app.data.model.KnowledgeDocument
import com.selvoria.app.data.model.KnowledgeSearchResult
import java.util.UUID
import kotlin.math.sqrt

/**
 * 本地知识库：文档存在 local_knowledge_documents；索引把正文切成有重叠的块，用 embedding 队列的模型
 * 算出向量存进 local_knowledge_chunks；搜索按查询向量与块向量的余弦相似度排序。
 */
class KnowledgeManager(private val repo: LocalRepository) {
    /**
     * Read through repo on every use rather than cached.
     */
    private val dao get() = repo.db.knowledgeDao()

    private fun LocalKnowledgeDocumentEntity.toDocument() =
        KnowledgeDocument(id, title, content, source, repo.stringListOf(tagsJson).orEmpty(), indexed, createdAt, updatedAt)

    suspend fun listDocuments(): List<KnowledgeDocument> = dao.listDocuments().map { it.toDocument() }

    /**
     * 新建（[id] 为 null）或保存修改。保存是 INSERT OR REPLACE，旧行的块随之级联删除，所以保存后的文档
     * 都是未索引的，要重新索引。
     */
    suspend fun saveDocument(id: String?, doc: KnowledgeDocument): KnowledgeDocument {
        // A non-null id that does not exist throws instead of creating a new document.
        val old = id?.let { dao.getDocument(it) ?: throw NoSuchElementException(it) }
        val now = repo.nowIso()
        val e = LocalKnowledgeDocumentEntity(
            id = old?.id ?: UUID.randomUUID().toString(), title = doc.title, content = doc.content, source = doc.source,
            tagsJson = repo.gson.toJson(doc.tags), metadataJson = old?.metadataJson, indexed = false,
            createdAt = old?.createdAt ?: now, updatedAt = now,
        )
        dao.upsertDocument(e)
        dao.deleteChunks(e.id)
        return e.toDocument()
    }

    suspend fun deleteDocument(id: String) = dao.deleteDocument(id)

    /** 重新切块并算向量；没有 embedding 模型或调用失败时抛出，文档保持未索引。 */
    suspend fun indexDocument(id: String): KnowledgeDocument {
        val doc = dao.getDocument(id) ?: throw NoSuchElementException(id)
        val pieces = chunk(doc.content)
        // Embedding happens before old chunks are removed. If the call throws, the previous chunks
        // stay and the indexed flag is not set.
        val vectors = embed(pieces)
        dao.deleteChunks(id)
        // vectors[i] assumes the model returns one vector per piece, in the same order.
        dao.upsertChunks(pieces.mapIndexed { i, text -> LocalKnowledgeChunkEntity(UUID.randomUUID().toString(), id, i, text, repo.gson.toJson(vectors[i])) })
        val now = repo.nowIso()
        // Marked indexed only after all chunks are written.
        dao.updateIndexed(id, true, now)
        return doc.copy(indexed = true, updatedAt = now).toDocument()
    }

    /** 全部文档重建索引。 */
    suspend fun rebuildAll() = dao.listDocuments().forEach { indexDocument(it.id) }

    /** 与 [query] 最相近的 [limit] 个块（相似度不到 [minScore] 的不要）。 */
    suspend fun search(query: String, limit: Int = 5, minScore: Double = 0.1): List<KnowledgeSearchResult> {
        // Loads and scores every embedded chunk in memory, so the cost grows with the whole
        // knowledge base.
        val chunks = dao.listAllChunks().filter { it.embeddingJson != null }
        // A blank query or an empty store returns before any embedding call.
        if (chunks.isEmpty() || query.isBlank()) return emptyList()
        val q = embed(listOf(query)).single()
        val titles = dao.listDocuments().associate { it.id to it.title }
        // Chunks whose document no longer exists are dropped by the titles check in the following
        // filter.
        return chunks.map { c -> c to cosine(q, repo.gson.fromJson(c.embeddingJson, FloatArray::class.java)) }
            .filter { it.second >= minScore && it.first.documentId in titles }
            .sortedByDescending { it.second }
            .take(limit)
            .map { (c, score) -> KnowledgeSearchResult(c.documentId, c.content, score, titles[c.documentId]) }
    }

    /**
     * 聊天流水线的知识检索：相关的块拼成一段参考资料；知识库为空、没有 embedding 模型或出错时为空串，
     * 不影响聊天。文档的 metadata 里有 session_id / character_id 时只用于那个会话 / 角色。
     */
    suspend fun searchPrompt(query: String, sessionId: String, characterId: String?): String {
        // Uses a stricter threshold and a smaller limit than the search defaults, and any
        // exception gives an empty result.
        val hits = runCatching { search(query, limit = 4, minScore = 0.2) }.getOrDefault(emptyList())
        if (hits.isEmpty()) return ""
        val scoped = dao.listDocuments().filter { d ->
            val meta = configOf(d.metadataJson)
            // A document whose metadata has only session_id s1 is used for any character, but only
            // in session s1. When configOf gives no metadata, both checks pass.
            meta?.str("session_id").let { it == null || it == sessionId } && meta?.str("character_id").let { it == null || it == characterId }
        }.associate { it.id to it.title }
        // Scoping is applied after the top four hits are taken, so fewer than four lines can
        // remain.
        val lines = hits.filter { it.documentId in scoped }.map { "- 《${it.title}》${it.content}" }
        return if (lines.isEmpty()) "" else "知识库参考：\n" + lines.joinToString("\n")
    }

    /**
     * The failover result's value holds one vector per input text, each converted to a FloatArray.
     */
    private suspend fun embed(texts: List<String>): List<FloatArray> =
        repo.failoverCoordinator.execute(repo.queueFor("embedding"), "embedding") { repo.aiClient.embed(it, texts) }.value
            .map { it.toFloatArray() }

    private fun cosine(a: FloatArray, b: FloatArray): Double {
        var dot = 0.0
        var na = 0.0
        var nb = 0.0
        // Only the shared length is compared. For a = (1, 0) and b = (1, 1), the result is 1 / (1
        // × √2) ≈ 0.707.
        for (i in 0 until minOf(a.size, b.size)) {
            dot += a[i] * b[i]; na += a[i] * a[i]; nb += b[i] * b[i]
        }
        // A zero vector on either side scores 0 instead of dividing by zero.
        return if (na == 0.0 || nb == 0.0) 0.0 else dot / (sqrt(na) * sqrt(nb))
    }

    private companion object {
        const val CHUNK = 500
        const val OVERLAP = 50

        /** 每块至多 [CHUNK] 字，相邻块重叠 [OVERLAP] 字；优先在换行处断开。 */
        fun chunk(text: String): List<String> {
            val out = mutableListOf<String>()
            var start = 0
            while (start < text.length) {
                var end = minOf(start + CHUNK, text.length)
                // Searches backward from end. A newline is used only past start + 250, so a chunk
                // never shrinks below half its size.
                if (end < text.length) text.lastIndexOf('\n', end).takeIf { it > start + CHUNK / 2 }?.let { end = it }
                out += text.substring(start, end).trim()
                if (end >= text.length) break
                // Because end is always more than start + 250 here, start moves forward by at
                // least 200 characters on each pass.
                start = end - OVERLAP
            }
            // If trimming empties every piece, the original text comes back as the single chunk.
            return out.filter { it.isNotEmpty() }.ifEmpty { listOf(text) }
        }
    }
}

/** 本地知识库（无状态，随用随建）。 */
val LocalRepository.knowledgeManager: KnowledgeManager get() = KnowledgeManager(this)
