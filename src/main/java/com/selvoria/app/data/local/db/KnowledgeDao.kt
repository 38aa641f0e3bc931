/*
 * Room DAO for knowledge documents and the chunks tied to each document by document_id. Documents
 * are upserted whole, while updateIndexed later changes only their indexed flag and updated_at.
 * Chunks are written in batches and read per document in chunk_index order or all at once. Two
 * counts report how many documents exist and how many are indexed.
 */
package com.selvoria.app.data.local.db

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query

@Dao
interface KnowledgeDao {
  @Query("SELECT * FROM local_knowledge_documents ORDER BY created_at DESC")
  suspend fun listDocuments(): List<LocalKnowledgeDocumentEntity>

  @Query("SELECT * FROM local_knowledge_documents WHERE id = :id")
  suspend fun getDocument(id: String): LocalKnowledgeDocumentEntity?

  @Insert(onConflict = OnConflictStrategy.REPLACE)
  suspend fun upsertDocument(document: LocalKnowledgeDocumentEntity)

  /**
   * Leaves every other column untouched, and updatedAt is stored exactly as given.
   */
  @Query("UPDATE local_knowledge_documents SET indexed = :indexed, updated_at = :updatedAt WHERE id = :id")
  suspend fun updateIndexed(id: String, indexed: Boolean, updatedAt: String)

  /**
   * Replaces chunks whose keys already exist; stored chunks with keys absent from this list stay
   * until deleteChunks removes them.
   */
  @Insert(onConflict = OnConflictStrategy.REPLACE)
  suspend fun upsertChunks(chunks: List<LocalKnowledgeChunkEntity>)

  @Query("DELETE FROM local_knowledge_chunks WHERE document_id = :documentId")
  suspend fun deleteChunks(documentId: String)

  /**
   * Its chunks go with it (ON DELETE CASCADE); deleteChunks removes the chunks alone.
   */
  @Query("DELETE FROM local_knowledge_documents WHERE id = :id")
  suspend fun deleteDocument(id: String)

  /**
   * Returned in chunk_index order, whereas listAllChunks has neither an ORDER BY nor a document
   * filter.
   */
  @Query("SELECT * FROM local_knowledge_chunks WHERE document_id = :documentId ORDER BY chunk_index")
  suspend fun listChunks(documentId: String): List<LocalKnowledgeChunkEntity>

  @Query("SELECT * FROM local_knowledge_chunks")
  suspend fun listAllChunks(): List<LocalKnowledgeChunkEntity>

  @Query("SELECT COUNT(*) FROM local_knowledge_documents")
  suspend fun documentCount(): Int

  /**
   * Read against documentCount this gives indexing progress, e.g. 3 indexed of 4 documents.
   */
  @Query("SELECT COUNT(*) FROM local_knowledge_documents WHERE indexed = 1")
  suspend fun indexedCount(): Int
}
