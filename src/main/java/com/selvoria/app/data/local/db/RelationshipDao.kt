/*
 * Room access to the relationship state one character holds toward a target: read,
 * insert-or-replace and delete by the pair.
 */
package com.selvoria.app.data.local.db

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query

@Dao
interface RelationshipDao {
    /**
     * One row per character and target (unique index); null when the pair has none.
     */
    @Query("SELECT * FROM local_relationship_states WHERE character_id = :characterId AND target_id = :targetId")
    suspend fun get(characterId: String, targetId: String): LocalRelationshipStateEntity?

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    suspend fun upsert(state: LocalRelationshipStateEntity)

    /**
     * Deletes at most the single row for the pair; a missing pair changes nothing.
     */
    @Query("DELETE FROM local_relationship_states WHERE character_id = :characterId AND target_id = :targetId")
    suspend fun delete(characterId: String, targetId: String)
}
