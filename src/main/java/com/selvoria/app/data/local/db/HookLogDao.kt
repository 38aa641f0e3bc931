/*
 * Room DAO for hook logs. It appends entries and reads the newest ones up to a limit, either
 * across all hooks or for one hook, and it deletes or trims them.
 */
package com.selvoria.app.data.local.db

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.Query

@Dao
interface HookLogDao {
  /**
   * Plain insert with no conflict strategy, so Room's default ABORT applies on a key clash.
   */
  @Insert
  suspend fun insert(log: LocalHookLogEntity)

  @Query("SELECT * FROM local_hook_logs ORDER BY created_at DESC LIMIT :limit")
  suspend fun listAll(limit: Int): List<LocalHookLogEntity>

  @Query("SELECT * FROM local_hook_logs WHERE hook_id = :hookId ORDER BY created_at DESC LIMIT :limit")
  suspend fun listByHook(hookId: String, limit: Int): List<LocalHookLogEntity>

  @Query("DELETE FROM local_hook_logs")
  suspend fun clearAll()

  @Query("DELETE FROM local_hook_logs WHERE hook_id = :hookId")
  suspend fun deleteByHook(hookId: String)

  /**
   * Keeps this hook's keep newest rows by created_at and deletes its others. For example, keep 50
   * over 60 rows removes the oldest 10, and keep 0 empties the hook's log.
   */
  @Query(
    "DELETE FROM local_hook_logs WHERE hook_id = :hookId AND id NOT IN " +
      "(SELECT id FROM local_hook_logs WHERE hook_id = :hookId ORDER BY created_at DESC LIMIT :keep)",
  )
  suspend fun trimByHook(hookId: String, keep: Int)
}
