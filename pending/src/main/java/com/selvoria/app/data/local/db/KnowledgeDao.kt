package com.selvoria.app.data.local.db

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query

@Dao
interface KnowledgeDao {
  @Query("SELECT * FROM knowledge_documents ORDER BY createdAt DESC")
  suspend fun listDocuments(): List<LocalKnowledgeDocumentEntity>

  @Query("SELECT * FROM knowledge_documents WHERE id = :id")
  suspend fun getDocument(id: String): LocalKnowledgeDocumentEntity?

  @Insert(onConflict = OnConflictStrategy.REPLACE)
  suspend fun upsertDocument(document: LocalKnowledgeDocumentEntity)

  /**
   * Sets only the flag and the timestamp; indexedCount counts rows where this flag is 1.
   */
  @Query("UPDATE knowledge_documents SET indexed = :indexed, updatedAt = :updatedAt WHERE id = :id")
  suspend fun updateIndexed(id: String, indexed: Boolean, updatedAt: String)

  /**
   * Each chunk replaces any row with the same key, and an empty list writes nothing.
   */
  @Insert(onConflict = OnConflictStrategy.REPLACE)
  suspend fun upsertChunks(chunks: List<LocalKnowledgeChunkEntity>)

  @Query("DELETE FROM knowledge_chunks WHERE documentId = :documentId")
  suspend fun deleteChunks(documentId: String)

  /**
   * This query removes only the document row; its chunks are removed through deleteChunks.
   */
  @Query("DELETE FROM knowledge_documents WHERE id = :id")
  suspend fun deleteDocument(id: String)

  @Query("SELECT * FROM knowledge_chunks WHERE documentId = :documentId ORDER BY chunkIndex")
  suspend fun listChunks(documentId: String): List<LocalKnowledgeChunkEntity>

  /**
   * Loads every chunk of every document in one unordered list.
   */
  @Query("SELECT * FROM knowledge_chunks")
  suspend fun listAllChunks(): List<LocalKnowledgeChunkEntity>

  @Query("SELECT COUNT(*) FROM knowledge_documents")
  suspend fun documentCount(): Int

  @Query("SELECT COUNT(*) FROM knowledge_documents WHERE indexed = 1")
  suspend fun indexedCount(): Int
}
