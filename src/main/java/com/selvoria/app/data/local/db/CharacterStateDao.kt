/*
 * Room DAO for per-character state kept separately in each scope. Each row is keyed by the pair of
 * character id and scope id, and it is read, replaced whole or deleted by that pair.
 */
package com.selvoria.app.data.local.db

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query

@Dao
interface CharacterStateDao {
  /**
   * Null when this character has no saved state in this scope.
   */
  @Query("SELECT * FROM local_character_states WHERE character_id = :characterId AND scope_id = :scopeId")
  suspend fun get(characterId: String, scopeId: String): LocalCharacterStateEntity?

  @Insert(onConflict = OnConflictStrategy.REPLACE)
  suspend fun upsert(state: LocalCharacterStateEntity)

  @Query("DELETE FROM local_character_states WHERE character_id = :characterId AND scope_id = :scopeId")
  suspend fun delete(characterId: String, scopeId: String)
}
