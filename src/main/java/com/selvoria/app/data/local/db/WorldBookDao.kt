/*
 * Reads and writes world books and their entries, where each entry points to its book through
 * book_id. Books carry a character_id and an enabled flag. The two active-entry queries join every
 * entry to its book, so a disabled book hides all of its entries even when the entries themselves
 * are enabled. The editing list and the active lists sort on the same two columns but in opposite
 * precedence.
 */
package com.selvoria.app.data.local.db

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import androidx.room.Update
import androidx.room.Upsert

/**
 * World books and their entries (local_world_books, local_world_book_entries).
 */
@Dao
interface WorldBookDao {
    /**
     * Oldest book first, by created_at ascending.
     */
    @Query("SELECT * FROM local_world_books ORDER BY created_at ASC")
    suspend fun listAll(): List<LocalWorldBookEntity>

    /**
     * Returns null when no book has this id.
     */
    @Query("SELECT * FROM local_world_books WHERE id = :id")
    suspend fun getById(id: String): LocalWorldBookEntity?

    /**
     * Books bound to this character, enabled or not.
     */
    @Query("SELECT * FROM local_world_books WHERE character_id = :characterId ORDER BY created_at ASC")
    suspend fun listByCharacter(characterId: String): List<LocalWorldBookEntity>

    /**
     * Never deletes the old row, so the book's entries survive (they cascade on delete).
     */
    @Upsert
    suspend fun upsert(book: LocalWorldBookEntity)

    /**
     * Writes every column of the book whose id matches. With no such row, nothing changes.
     */
    @Update
    suspend fun update(book: LocalWorldBookEntity)

    /**
     * Deletes the book and, through the foreign key, its entries.
     */
    @Query("DELETE FROM local_world_books WHERE id = :id")
    suspend fun deleteById(id: String)

    /**
     * Editing order puts display_index first, and insertion_order only breaks ties between equal
     * display indexes.
     */
    @Query("SELECT * FROM local_world_book_entries WHERE book_id = :bookId ORDER BY display_index ASC, insertion_order ASC")
    suspend fun listEntries(bookId: String): List<LocalWorldBookEntryEntity>

    /**
     * Returns null when no entry has this id.
     */
    @Query("SELECT * FROM local_world_book_entries WHERE id = :id")
    suspend fun getEntryById(id: String): LocalWorldBookEntryEntity?

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    suspend fun upsertEntry(entry: LocalWorldBookEntryEntity)

    /**
     * Removes only this entry. Its book and the book's other entries stay.
     */
    @Query("DELETE FROM local_world_book_entries WHERE id = :id")
    suspend fun deleteEntryById(id: String)

    /**
     * Enabled entries of the enabled books bound to this character, in insertion order.
     */
    @Query(
        "SELECT e.* FROM local_world_book_entries e JOIN local_world_books b ON b.id = e.book_id " +
            "WHERE b.character_id = :characterId AND b.enabled = 1 AND e.enabled = 1 " +
            "ORDER BY e.insertion_order ASC, e.display_index ASC",
    )
    /**
     * Sorts with insertion_order first, the reverse of listEntries. For example, entry A (display
     * 1, insertion 5) and entry B (display 2, insertion 3) come back as A then B from listEntries,
     * but as B then A here.
     */
    suspend fun listActiveEntriesForCharacter(characterId: String): List<LocalWorldBookEntryEntity>

    /**
     * Enabled entries of every enabled book.
     */
    @Query(
        "SELECT e.* FROM local_world_book_entries e JOIN local_world_books b ON b.id = e.book_id " +
            "WHERE b.enabled = 1 AND e.enabled = 1 ORDER BY e.insertion_order ASC, e.display_index ASC",
    )
    /**
     * Has no character filter, so enabled books bound to any character, and those bound to none,
     * all contribute entries, in the same order as listActiveEntriesForCharacter.
     */
    suspend fun listAllActiveEntries(): List<LocalWorldBookEntryEntity>
}
