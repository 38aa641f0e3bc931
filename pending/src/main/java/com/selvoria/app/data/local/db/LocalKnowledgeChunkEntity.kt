package com.selvoria.app.data.local.db

/**
 * embeddingJson is optional, so a chunk can exist without an embedding.
 */
data class LocalKnowledgeChunkEntity(
    val id: String,
    val documentId: String,
    val chunkIndex: Int,
    val content: String,
    val embeddingJson: String? = null,
)
