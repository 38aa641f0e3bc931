package com.selvoria.app.data.local.db

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import kotlinx.coroutines.flow.Flow

@Dao
interface AiModelDao {
  /**
   * The active model sorts first, then the rest by name.
   */
  @Query("SELECT * FROM ai_models ORDER BY CASE WHEN isActive = 1 THEN 0 ELSE 1 END, name")
  fun observeAll(): Flow<List<LocalAiModelEntity>>

  @Query("SELECT * FROM ai_models ORDER BY CASE WHEN isActive = 1 THEN 0 ELSE 1 END, name")
  suspend fun listAll(): List<LocalAiModelEntity>

  /**
   * Without an ORDER BY, which row comes back is not fixed if several rows are active.
   */
  @Query("SELECT * FROM ai_models WHERE isActive = 1 LIMIT 1")
  fun observeActive(): Flow<LocalAiModelEntity?>

  @Query("SELECT * FROM ai_models WHERE isActive = 1 LIMIT 1")
  suspend fun getActive(): LocalAiModelEntity?

  @Query("SELECT * FROM ai_models WHERE isActive = 1 AND purpose = :purpose LIMIT 1")
  suspend fun getActiveByPurpose(purpose: String): LocalAiModelEntity?

  @Query("SELECT * FROM ai_models WHERE id = :id LIMIT 1")
  suspend fun getById(id: String): LocalAiModelEntity?

  @Query("SELECT * FROM ai_models WHERE oauthAccountId = :accountId ORDER BY createdAt DESC")
  suspend fun listByOAuthAccount(accountId: String): List<LocalAiModelEntity>

  /**
   * Rows whose purpose is 'both' are included for every requested purpose.
   */
  @Query("SELECT * FROM ai_models WHERE purpose = :purpose OR purpose = 'both' ORDER BY name")
  suspend fun listByPurpose(purpose: String): List<LocalAiModelEntity>

  @Insert(onConflict = OnConflictStrategy.REPLACE)
  suspend fun upsert(model: LocalAiModelEntity)

  /**
   * Writes every row: the matching id gets 1 and all others 0, so an unknown id clears every
   * active flag.
   */
  @Query("UPDATE ai_models SET isActive = (id = :id)")
  suspend fun setActive(id: String)

  /**
   * Touches only rows of this purpose plus the target id. The target becomes active, other rows of
   * that purpose are cleared, and 'both' rows keep their flag unless purpose is 'both'.
   */
  @Query(
    "UPDATE ai_models SET isActive = CASE WHEN id = :id THEN 1 " +
      "WHEN purpose = :purpose THEN 0 ELSE isActive END WHERE purpose = :purpose OR id = :id",
  )
  suspend fun setActiveForPurpose(id: String, purpose: String)

  @Query("DELETE FROM ai_models WHERE id = :id")
  suspend fun deleteById(id: String)

  @Query("DELETE FROM ai_models WHERE oauthAccountId = :accountId")
  suspend fun deleteByOAuthAccount(accountId: String)
}
