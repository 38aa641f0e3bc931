/*
 * Room data access for local_skills: list, look up by id or name, insert-or-replace and delete,
 * with each call running as a suspend function.
 */
package com.selvoria.app.data.local.db

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query

@Dao
interface SkillDao {
    /**
     * Oldest skill first, because created_at is sorted ascending.
     */
    @Query("SELECT * FROM local_skills ORDER BY created_at ASC")
    suspend fun listAll(): List<LocalSkillEntity>

    /**
     * Returns null when no skill has this id.
     */
    @Query("SELECT * FROM local_skills WHERE id = :id")
    suspend fun getById(id: String): LocalSkillEntity?

    /**
     * Skill names name their folders on disk, so a name lookup tells whether one is taken.
     */
    @Query("SELECT * FROM local_skills WHERE name = :name LIMIT 1")
    suspend fun getByName(name: String): LocalSkillEntity?

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    suspend fun upsert(skill: LocalSkillEntity)

    /**
     * An id that matches no row deletes nothing and raises no error.
     */
    @Query("DELETE FROM local_skills WHERE id = :id")
    suspend fun deleteById(id: String)
}
