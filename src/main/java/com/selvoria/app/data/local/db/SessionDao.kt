/*
 * Room data access for the local_sessions table: listAll and getById read whole rows, upsert and
 * update write whole entities, and the remaining queries change a few columns in place without
 * loading the row first. Callers pass every timestamp in as a string. Each partial update that
 * takes updatedAt also rewrites updated_at, which moves the session in the listAll order, while
 * the two prompt-debug writes leave it alone.
 */
package com.selvoria.app.data.local.db

import androidx.room.Dao
import androidx.room.Query
import androidx.room.Update
import androidx.room.Upsert

@Dao
interface SessionDao {
    /**
     * Pinned sessions first, then the most recently updated.
     */
    @Query("SELECT * FROM local_sessions ORDER BY pinned DESC, updated_at DESC")
    suspend fun listAll(): List<LocalSessionEntity>

    /**
     * Returns null when no row has this id.
     */
    @Query("SELECT * FROM local_sessions WHERE id = :id")
    suspend fun getById(id: String): LocalSessionEntity?

    /**
     * An insert, or an update of the existing row. Unlike INSERT OR REPLACE it never deletes the
     * old row, which would take the session's messages with it (ON DELETE CASCADE).
     */
    @Upsert
    suspend fun upsert(session: LocalSessionEntity)

    /**
     * Matches the row by primary key and writes every column. If no row has that key, nothing is
     * written.
     */
    @Update
    suspend fun update(session: LocalSessionEntity)

    /**
     * Deletes the session and, through the foreign key, its messages.
     */
    @Query("DELETE FROM local_sessions WHERE id = :id")
    suspend fun deleteById(id: String)

    /**
     * listAll sorts on updated_at, so the string passed here decides where the renamed session
     * lands among the others with the same pinned value.
     */
    @Query("UPDATE local_sessions SET name = :name, updated_at = :updatedAt WHERE id = :id")
    suspend fun updateName(id: String, name: String, updatedAt: String)

    /**
     * Sets the summary line and the message count after the messages changed.
     */
    @Query("UPDATE local_sessions SET last_message = :lastMessage, message_count = :messageCount, updated_at = :updatedAt WHERE id = :id")
    suspend fun touch(id: String, lastMessage: String?, messageCount: Int, updatedAt: String)

    /**
     * A group round ended: remembers who spoke last and counts the turn.
     */
    @Query("UPDATE local_sessions SET group_active_speaker = :speakerId, group_turn_count = group_turn_count + 1, updated_at = :updatedAt WHERE id = :id")
    suspend fun advanceGroupTurn(id: String, speakerId: String, updatedAt: String)

    /**
     * Unlike updateName, touch and advanceGroupTurn, this leaves updated_at untouched, so storing
     * debug data never reorders the session list.
     */
    @Query("UPDATE local_sessions SET prompt_stack_debug = :json WHERE id = :id")
    suspend fun updatePromptStackDebug(id: String, json: String?)

    /**
     * Like updatePromptStackDebug, this does not bump updated_at, so the list order stays as it
     * was.
     */
    @Query("UPDATE local_sessions SET composed_system_prompt = :prompt WHERE id = :id")
    suspend fun updateComposedSystemPrompt(id: String, prompt: String?)
}
