/*
 * Room DAO for characters. Observers get a Flow of the whole table sorted by name, and callers
 * also get one-shot reads and a count. Writes either replace a whole row or change only its
 * portrait and avatar columns.
 */
package com.selvoria.app.data.local.db

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import androidx.room.Update
import kotlinx.coroutines.flow.Flow

@Dao
interface CharacterDao {
  /**
   * Emits the name-sorted list again each time Room sees the table change.
   */
  @Query("SELECT * FROM local_characters ORDER BY name")
  fun observeAll(): Flow<List<LocalCharacterEntity>>

  @Query("SELECT * FROM local_characters ORDER BY name")
  suspend fun listAll(): List<LocalCharacterEntity>

  @Query("SELECT * FROM local_characters WHERE id = :id LIMIT 1")
  suspend fun getById(id: String): LocalCharacterEntity?

  @Query("SELECT COUNT(*) FROM local_characters")
  suspend fun count(): Int

  @Insert(onConflict = OnConflictStrategy.REPLACE)
  suspend fun upsert(character: LocalCharacterEntity)

  /**
   * Changes only a row whose primary key already exists; unlike upsert, it inserts nothing when
   * the id is absent.
   */
  @Update
  suspend fun update(character: LocalCharacterEntity)

  /**
   * Both image columns are overwritten together, and the other columns keep their stored values.
   */
  @Query("UPDATE local_characters SET portrait = :portrait, avatar = :avatar WHERE id = :id")
  suspend fun updatePortraits(id: String, portrait: String, avatar: String)

  @Query("DELETE FROM local_characters WHERE id = :id")
  suspend fun deleteById(id: String)
}
