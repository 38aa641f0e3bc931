package com.selvoria.app.data.local.db

import androidx.room.Entity
import androidx.room.ForeignKey
import androidx.room.Index
import androidx.room.PrimaryKey

/**
 * Deleting a book cascades to its entries, and an entry whose bookId names no existing book is
 * rejected on insert. The composite indices serve lookups by bookId plus enabled or constant
 * flags.
 */
@Entity(
    tableName = "world_book_entries",
    indices = [Index(value = ["bookId", "enabled"]), Index(value = ["bookId", "enabled", "constant"]), Index(value = ["bookId"])],
    foreignKeys = [ForeignKey(
        entity = LocalWorldBookEntity::class,
        parentColumns = ["id"],
        childColumns = ["bookId"],
        onDelete = ForeignKey.CASCADE
    )]
)
data class LocalWorldBookEntryEntity(
    @PrimaryKey val id: String,
    val bookId: String,
    val keys: String? = null,
    val content: String? = null,
    val comment: String? = null,
    val enabled: Boolean = true,
    val constant: Boolean = false,
    val selective: Boolean = false,
    val insertionOrder: Int = 0,
    val priority: Int = 0,
    val position: String? = null,
    val caseSensitive: Boolean = false,
    val displayIndex: Int = 0,
    val triggerSourcesJson: String? = null,
    val stateTriggersJson: String? = null,
    val matchMode: String = "any",
    val entryType: String = "lore"
)
