/*
 * Room DAO for stored API keys: it lists keys by name, looks one up by id and writes or removes a
 * single row at a time.
 */
package com.selvoria.app.data.local.db

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query

@Dao
interface ApiKeyDao {
  @Query("SELECT * FROM local_api_keys ORDER BY name")
  suspend fun listAll(): List<LocalApiKeyEntity>

  /**
   * Returns null when no row has this id.
   */
  @Query("SELECT * FROM local_api_keys WHERE id = :id LIMIT 1")
  suspend fun getById(id: String): LocalApiKeyEntity?

  @Insert(onConflict = OnConflictStrategy.REPLACE)
  suspend fun upsert(key: LocalApiKeyEntity)

  @Query("DELETE FROM local_api_keys WHERE id = :id")
  suspend fun deleteById(id: String)
}
