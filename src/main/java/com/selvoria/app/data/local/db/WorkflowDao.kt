/*
 * Room data access for local_workflows, shaped like TaskDao: listing, lookup, insert-or-replace,
 * delete, and a next-run write that touches no other column.
 */
package com.selvoria.app.data.local.db

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query

@Dao
interface WorkflowDao {
    /**
     * Oldest workflow first, by created_at ascending.
     */
    @Query("SELECT * FROM local_workflows ORDER BY created_at ASC")
    suspend fun listAll(): List<LocalWorkflowEntity>

    /**
     * Returns null when no workflow has this id.
     */
    @Query("SELECT * FROM local_workflows WHERE id = :id")
    suspend fun getById(id: String): LocalWorkflowEntity?

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    suspend fun upsert(workflow: LocalWorkflowEntity)

    /**
     * An unknown id deletes nothing.
     */
    @Query("DELETE FROM local_workflows WHERE id = :id")
    suspend fun deleteById(id: String)

    /**
     * null clears the next run (not scheduled).
     */
    @Query("UPDATE local_workflows SET next_run = :nextRun WHERE id = :id")
    suspend fun updateNextRun(id: String, nextRun: String?)
}
