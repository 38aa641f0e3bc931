package com.selvoria.app.data.local.db

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import kotlinx.coroutines.flow.Flow

/**
 * The SQL here is the SQL of AiModelDao_Impl.java, which is the class that runs. Every list is a
 * failover queue order: priority ascending, then created_at.
 */
@Dao
interface AiModelDao {
  @Query("SELECT * FROM local_ai_models ORDER BY priority ASC, created_at ASC")
  fun observeAll(): Flow<List<LocalAiModelEntity>>

  @Query("SELECT * FROM local_ai_models ORDER BY priority ASC, created_at ASC")
  suspend fun listAll(): List<LocalAiModelEntity>

  /**
   * The active chat model only; other purposes are read through getActiveByPurpose.
   */
  @Query("SELECT * FROM local_ai_models WHERE purpose = 'chat' AND active = 1 LIMIT 1")
  fun observeActive(): Flow<LocalAiModelEntity?>

  @Query("SELECT * FROM local_ai_models WHERE purpose = 'chat' AND active = 1 LIMIT 1")
  suspend fun getActive(): LocalAiModelEntity?

  @Query("SELECT * FROM local_ai_models WHERE purpose = :purpose AND active = 1 LIMIT 1")
  suspend fun getActiveByPurpose(purpose: String): LocalAiModelEntity?

  @Query("SELECT * FROM local_ai_models WHERE id = :id")
  suspend fun getById(id: String): LocalAiModelEntity?

  @Query("SELECT * FROM local_ai_models WHERE oauth_account_id = :accountId ORDER BY priority ASC, created_at ASC")
  suspend fun listByOAuthAccount(accountId: String): List<LocalAiModelEntity>

  /**
   * The failover queue of one purpose: enabled rows only, lowest priority first.
   */
  @Query("SELECT * FROM local_ai_models WHERE purpose = :purpose AND enabled = 1 ORDER BY priority ASC, created_at ASC")
  suspend fun listByPurpose(purpose: String): List<LocalAiModelEntity>

  @Insert(onConflict = OnConflictStrategy.REPLACE)
  suspend fun upsert(model: LocalAiModelEntity)

  /**
   * Writes every row: the matching id gets 1 and all others 0, so an unknown id clears every
   * active flag.
   */
  @Query("UPDATE local_ai_models SET active = (id = :id)")
  suspend fun setActive(id: String)

  /**
   * Touches only rows of this purpose: the target becomes active and the others are cleared. A
   * target of another purpose is not set (callers move it to the purpose first).
   */
  @Query("UPDATE local_ai_models SET active = CASE WHEN id = :id THEN 1 ELSE 0 END WHERE purpose = :purpose")
  suspend fun setActiveForPurpose(id: String, purpose: String)

  @Query("DELETE FROM local_ai_models WHERE id = :id")
  suspend fun deleteById(id: String)

  @Query("DELETE FROM local_ai_models WHERE oauth_account_id = :accountId")
  suspend fun deleteByOAuthAccount(accountId: String)
}
