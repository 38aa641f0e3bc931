/*
 * Room data access for local_tasks: listing, lookup, insert-or-replace, delete, and a
 * single-column write of the next run time.
 */
package com.selvoria.app.data.local.db

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query

@Dao
interface TaskDao {
    /**
     * Oldest task first, by created_at ascending.
     */
    @Query("SELECT * FROM local_tasks ORDER BY created_at ASC")
    suspend fun listAll(): List<LocalTaskEntity>

    /**
     * Returns null when no task has this id.
     */
    @Query("SELECT * FROM local_tasks WHERE id = :id")
    suspend fun getById(id: String): LocalTaskEntity?

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    suspend fun upsert(task: LocalTaskEntity)

    /**
     * An unknown id deletes nothing.
     */
    @Query("DELETE FROM local_tasks WHERE id = :id")
    suspend fun deleteById(id: String)

    /**
     * null clears the next run (not scheduled).
     */
    @Query("UPDATE local_tasks SET next_run = :nextRun WHERE id = :id")
    suspend fun updateNextRun(id: String, nextRun: String?)
}
