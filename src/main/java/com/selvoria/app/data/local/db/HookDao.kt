/*
 * Room DAO for hooks. It offers a full listing in creation order, a listing of enabled hooks only,
 * lookup by id, whole-row upsert and delete, and an enabled flag changed in place.
 */
package com.selvoria.app.data.local.db

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query

@Dao
interface HookDao {
  @Query("SELECT * FROM local_hooks ORDER BY created_at")
  suspend fun listAll(): List<LocalHookEntity>

  /**
   * Has no ORDER BY, so the order of enabled hooks is whatever SQLite returns.
   */
  @Query("SELECT * FROM local_hooks WHERE enabled = 1")
  suspend fun listEnabled(): List<LocalHookEntity>

  @Query("SELECT * FROM local_hooks WHERE id = :id LIMIT 1")
  suspend fun getById(id: String): LocalHookEntity?

  @Insert(onConflict = OnConflictStrategy.REPLACE)
  suspend fun upsert(hook: LocalHookEntity)

  @Query("DELETE FROM local_hooks WHERE id = :id")
  suspend fun deleteById(id: String)

  /**
   * Writes only the enabled column and leaves the rest of the row as stored; it does nothing when
   * the id is absent.
   */
  @Query("UPDATE local_hooks SET enabled = :enabled WHERE id = :id")
  suspend fun setEnabled(id: String, enabled: Boolean)
}
