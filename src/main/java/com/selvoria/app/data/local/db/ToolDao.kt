/*
 * Room data access for local_tools: list, look up by id, insert-or-replace and delete.
 */
package com.selvoria.app.data.local.db

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query

@Dao
interface ToolDao {
    /**
     * Oldest tool first, by created_at ascending.
     */
    @Query("SELECT * FROM local_tools ORDER BY created_at ASC")
    suspend fun listAll(): List<LocalToolEntity>

    @Query("SELECT * FROM local_tools WHERE id = :id")
    suspend fun getById(id: String): LocalToolEntity?

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    suspend fun upsert(tool: LocalToolEntity)

    @Query("DELETE FROM local_tools WHERE id = :id")
    suspend fun deleteById(id: String)
}
