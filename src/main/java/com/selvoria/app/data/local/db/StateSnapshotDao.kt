/*
 * Append-only storage for per-session state snapshots, which are read back in time order and
 * cleared per session.
 */
package com.selvoria.app.data.local.db

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.Query

@Dao
interface StateSnapshotDao {
    /**
     * Snapshots are only appended; a duplicate id throws (ABORT).
     */
    @Insert
    suspend fun insert(snapshot: LocalStateSnapshotEntity)

    /**
     * Oldest snapshot first. A session with no snapshots yields an empty list.
     */
    @Query("SELECT * FROM local_state_snapshots WHERE session_id = :sessionId ORDER BY timestamp ASC")
    suspend fun listBySession(sessionId: String): List<LocalStateSnapshotEntity>

    /**
     * Snapshots have no foreign key to their session, so they are removed with it here.
     */
    @Query("DELETE FROM local_state_snapshots WHERE session_id = :sessionId")
    suspend fun deleteBySession(sessionId: String)
}
