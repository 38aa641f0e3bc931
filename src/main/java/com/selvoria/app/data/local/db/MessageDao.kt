/*
 * Room queries for chat messages by session or id: ordered listing, insert-or-replace, deletes,
 * and a targeted update of one message's thinking cards. Messages that share a timestamp are
 * ordered by created_at.
 */
package com.selvoria.app.data.local.db

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query

@Dao
interface MessageDao {
    /**
     * Oldest first. timestamp is ISO-8601 text, so the text order is the time order.
     */
    @Query("SELECT * FROM local_messages WHERE session_id = :sessionId ORDER BY timestamp ASC, created_at ASC")
    suspend fun listBySession(sessionId: String): List<LocalMessageEntity>

    /**
     * Null when no message has this id.
     */
    @Query("SELECT * FROM local_messages WHERE id = :id")
    suspend fun getById(id: String): LocalMessageEntity?

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    suspend fun upsert(message: LocalMessageEntity)

    /**
     * REPLACE deletes any row with the same id before inserting, so a batch overwrites existing
     * messages whole.
     */
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    suspend fun upsertAll(messages: List<LocalMessageEntity>)

    @Query("DELETE FROM local_messages WHERE id = :id")
    suspend fun deleteById(id: String)

    /**
     * Removes only the messages; the session row stays.
     */
    @Query("DELETE FROM local_messages WHERE session_id = :sessionId")
    suspend fun deleteBySession(sessionId: String)

    /**
     * null clears the cards.
     */
    @Query("UPDATE local_messages SET thinking_cards = :json WHERE id = :id")
    suspend fun updateThinkingCards(id: String, json: String?)
}
