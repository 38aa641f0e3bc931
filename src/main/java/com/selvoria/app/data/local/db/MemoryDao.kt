/*
 * Room queries over the character memory table, scoped by character, target, category,
 * conversation or memory path. Reads rank rows by importance and then recency, or by recency
 * alone, and each read is capped by a limit. Writes replace rows by primary key. The replace and
 * trim methods delete rows so that a category or path keeps a bounded set.
 */
package com.selvoria.app.data.local.db

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import androidx.room.Transaction

@Dao
interface MemoryDao {
    /**
     * Importance ranks first, so an older but more important memory comes before a newer minor
     * one; limit defaults to 20.
     */
    @Query("SELECT * FROM local_character_memories WHERE character_id = :characterId AND target_id = :targetId ORDER BY importance DESC, updated_at DESC LIMIT :limit")
    suspend fun listByCharacterAndTarget(characterId: String, targetId: String, limit: Int = 20): List<LocalCharacterMemoryEntity>

    /**
     * Unlike the target-scoped query, this spans every target of the character and caps the result
     * at a fixed 80 rows.
     */
    @Query("SELECT * FROM local_character_memories WHERE character_id = :characterId ORDER BY importance DESC, updated_at DESC LIMIT 80")
    suspend fun listByCharacter(characterId: String): List<LocalCharacterMemoryEntity>

    @Query("SELECT * FROM local_character_memories WHERE character_id = :characterId AND target_id = :targetId AND category = :category ORDER BY updated_at DESC LIMIT :limit")
    suspend fun listByCategory(characterId: String, targetId: String, category: String, limit: Int = 10): List<LocalCharacterMemoryEntity>

    @Query("SELECT * FROM local_character_memories ORDER BY updated_at DESC")
    suspend fun listAll(): List<LocalCharacterMemoryEntity>

    /**
     * datetime() parses updated_at before comparing, so the order is chronological for any format
     * SQLite reads; a value it cannot parse gives NULL and sorts last here. The queries on plain
     * updated_at compare the raw text instead.
     */
    @Query("SELECT * FROM local_character_memories WHERE character_id = :characterId AND category = :category ORDER BY datetime(updated_at) DESC LIMIT :limit")
    suspend fun listByCharacterAndCategory(characterId: String, category: String, limit: Int = 80): List<LocalCharacterMemoryEntity>

    @Query("SELECT * FROM local_character_memories WHERE character_id = :characterId AND category = :category AND conversation_id = :conversationId ORDER BY updated_at DESC LIMIT :limit")
    suspend fun listByCharacterCategoryAndConversation(characterId: String, category: String, conversationId: String, limit: Int = 30): List<LocalCharacterMemoryEntity>

    /**
     * query is used as a LIKE pattern as given, so callers add their own % wildcards. It matches
     * the content or the title (the table has no tags column; both are NOT NULL).
     */
    @Query("SELECT * FROM local_character_memories WHERE character_id = :characterId AND target_id = :targetId AND (content LIKE :query OR title LIKE :query) ORDER BY importance DESC, updated_at DESC LIMIT :limit")
    suspend fun search(characterId: String, targetId: String, query: String, limit: Int = 8): List<LocalCharacterMemoryEntity>

    @Query("SELECT * FROM local_character_memories WHERE memory_path = :path ORDER BY datetime(updated_at) ASC")
    suspend fun listByPath(path: String): List<LocalCharacterMemoryEntity>

    /**
     * REPLACE deletes any row with the same primary key and inserts this one, so an existing id is
     * overwritten whole.
     */
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    suspend fun upsert(memory: LocalCharacterMemoryEntity)

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    suspend fun upsertAll(memories: List<LocalCharacterMemoryEntity>)

    @Query("DELETE FROM local_character_memories WHERE character_id = :characterId AND target_id = :targetId")
    suspend fun deleteByCharacterAndTarget(characterId: String, targetId: String)

    @Query("DELETE FROM local_character_memories WHERE character_id = :characterId AND target_id = :targetId AND category = :category")
    suspend fun deleteByCharacterTargetAndCategory(characterId: String, targetId: String, category: String)

    /**
     * Deletes every memory in the memory's character, target and category before inserting it,
     * which leaves it as that group's only row; swapping the two calls would delete the new row as
     * well.
     */
    @Transaction
    suspend fun replaceByCharacterTargetAndCategory(memory: LocalCharacterMemoryEntity) {
        deleteByCharacterTargetAndCategory(memory.characterId, memory.targetId, memory.category)
        upsert(memory)
    }

    @Query("DELETE FROM local_character_memories WHERE id = :id")
    suspend fun deleteById(id: String)

    @Query("DELETE FROM local_character_memories WHERE memory_path = :path")
    suspend fun deleteByPath(path: String)

    @Query("DELETE FROM local_character_memories WHERE character_id = :characterId AND category = :category AND conversation_id = :conversationId")
    suspend fun deleteByCharacterCategoryAndConversation(characterId: String, category: String, conversationId: String)

    /**
     * Keeps the keep newest rows of a character's category across all targets and deletes the
     * rest. With five rows and keep = 3 the two oldest go; keep = 0 empties the subquery, so every
     * row goes.
     */
    @Query("""
        DELETE FROM local_character_memories
        WHERE character_id = :characterId
          AND category = :category
          AND id NOT IN (
              SELECT id FROM local_character_memories
              WHERE character_id = :characterId AND category = :category
              ORDER BY datetime(updated_at) DESC LIMIT :keep
          )
    """)
    suspend fun trimByCharacterAndCategory(characterId: String, category: String, keep: Int)

    @Query("""
        DELETE FROM local_character_memories
        WHERE memory_path = :path
          AND id NOT IN (
              SELECT id FROM local_character_memories
              WHERE memory_path = :path
              ORDER BY datetime(updated_at) DESC LIMIT :keep
          )
    """)
    /**
     * Same rule per memory path: keep = 10 on a path with 12 rows removes its two oldest.
     */
    suspend fun trimByPath(path: String, keep: Int)

    @Query("SELECT count(*) FROM local_character_memories WHERE character_id = :characterId AND target_id = :targetId")
    suspend fun count(characterId: String, targetId: String): Int
}
