package com.selvoria.app.data.local.db

import androidx.room.Entity
import androidx.room.PrimaryKey

/**
 * Rows in world_book_entries point at id, so deleting a book also deletes its entries.
 */
@Entity(tableName = "world_books")
data class LocalWorldBookEntity(
    @PrimaryKey val id: String,
    val name: String,
    val description: String? = null,
    val characterId: String? = null,
    val enabled: Boolean = true,
    val createdAt: String,
    val updatedAt: String
)
