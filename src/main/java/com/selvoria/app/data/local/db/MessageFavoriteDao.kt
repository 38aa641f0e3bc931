/*
 * Room queries for favorited messages: list all or per session, newest first, fetch by id,
 * insert-or-replace, and delete by id or by session.
 */
package com.selvoria.app.data.local.db

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query

@Dao
interface MessageFavoriteDao {
    /**
     * Newest first.
     */
    @Query("SELECT * FROM local_message_favorites ORDER BY created_at DESC")
    suspend fun listAll(): List<LocalMessageFavoriteEntity>

    @Query("SELECT * FROM local_message_favorites WHERE session_id = :sessionId ORDER BY created_at DESC")
    suspend fun listBySession(sessionId: String): List<LocalMessageFavoriteEntity>

    /**
     * Null when no favorite has this id.
     */
    @Query("SELECT * FROM local_message_favorites WHERE id = :id")
    suspend fun getById(id: String): LocalMessageFavoriteEntity?

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    suspend fun upsert(favorite: LocalMessageFavoriteEntity)

    /**
     * Deleting an absent id changes nothing.
     */
    @Query("DELETE FROM local_message_favorites WHERE id = :id")
    suspend fun deleteById(id: String)

    /**
     * Favorites have no foreign key to their session, so they are removed with it here.
     */
    @Query("DELETE FROM local_message_favorites WHERE session_id = :sessionId")
    suspend fun deleteBySession(sessionId: String)
}
