/*
 * Room queries for stored OAuth accounts: list all or by provider, fetch by id, insert-or-replace,
 * and delete by id.
 */
package com.selvoria.app.data.local.db

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query

@Dao
interface OAuthAccountDao {
    /**
     * Oldest first by created_at text, so the first account added comes first.
     */
    @Query("SELECT * FROM local_oauth_accounts ORDER BY created_at ASC")
    suspend fun listAll(): List<LocalOAuthAccountEntity>

    /**
     * provider must match exactly, and an unknown provider gives an empty list.
     */
    @Query("SELECT * FROM local_oauth_accounts WHERE provider = :provider ORDER BY created_at ASC")
    suspend fun listByProvider(provider: String): List<LocalOAuthAccountEntity>

    @Query("SELECT * FROM local_oauth_accounts WHERE id = :id")
    suspend fun getById(id: String): LocalOAuthAccountEntity?

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    suspend fun upsert(account: LocalOAuthAccountEntity)

    /**
     * Models linked to the account keep their oauth_account_id (no foreign key);
     * AiModelDao.deleteByOAuthAccount removes them.
     */
    @Query("DELETE FROM local_oauth_accounts WHERE id = :id")
    suspend fun deleteById(id: String)
}
