/*
 * Room DAO for failover health rows, one per model id. Rows are read all together or singly,
 * replaced whole on write, and removed singly or all at once.
 */
package com.selvoria.app.data.local.db

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query

@Dao
interface FailoverHealthDao {
  @Query("SELECT * FROM local_failover_health")
  suspend fun listAll(): List<LocalFailoverHealthEntity>

  @Query("SELECT * FROM local_failover_health WHERE model_id = :modelId")
  suspend fun get(modelId: String): LocalFailoverHealthEntity?

  @Insert(onConflict = OnConflictStrategy.REPLACE)
  suspend fun upsert(value: LocalFailoverHealthEntity)

  /**
   * Removes only this model's row; the other models' rows stay.
   */
  @Query("DELETE FROM local_failover_health WHERE model_id = :modelId")
  suspend fun delete(modelId: String)

  /**
   * Deletes every health row in one statement.
   */
  @Query("DELETE FROM local_failover_health")
  suspend fun clear()
}
