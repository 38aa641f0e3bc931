/*
 * Defines the Room row for one ordered piece of a LocalKnowledgeDocumentEntity, with an optional
 * embedding stored as JSON text.
 */
package com.selvoria.app.data.local.db

import androidx.room.ColumnInfo
import androidx.room.Entity
import androidx.room.ForeignKey
import androidx.room.Index
import androidx.room.PrimaryKey

/**
 * The unique index lets each chunk_index appear only once per document. The cascade removes a
 * document's chunks when the document is deleted.
 */
@Entity(
    tableName = "local_knowledge_chunks",
    indices = [Index(value = ["document_id"]), Index(value = ["document_id", "chunk_index"], unique = true)],
    foreignKeys = [ForeignKey(
        entity = LocalKnowledgeDocumentEntity::class,
        parentColumns = ["id"],
        childColumns = ["document_id"],
        onDelete = ForeignKey.CASCADE,
    )],
)
data class LocalKnowledgeChunkEntity(
    @PrimaryKey val id: String,
    @ColumnInfo(name = "document_id") val documentId: String,
    @ColumnInfo(name = "chunk_index") val chunkIndex: Int,
    val content: String,
    @ColumnInfo(name = "embedding_json") val embeddingJson: String? = null,
)
