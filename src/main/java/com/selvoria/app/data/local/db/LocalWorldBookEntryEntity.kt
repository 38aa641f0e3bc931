package com.selvoria.app.data.local.db

import androidx.room.ColumnInfo
import androidx.room.Entity
import androidx.room.ForeignKey
import androidx.room.Index
import androidx.room.PrimaryKey

/**
 * Deleting a book cascades to its entries, and an entry whose bookId names no existing book is
 * rejected on insert. The book_id index serves lookups of one book's entries.
 */
@Entity(
    tableName = "local_world_book_entries",
    indices = [Index(value = ["book_id"])],
    foreignKeys = [ForeignKey(
        entity = LocalWorldBookEntity::class,
        parentColumns = ["id"],
        childColumns = ["book_id"],
        onDelete = ForeignKey.CASCADE
    )]
)
data class LocalWorldBookEntryEntity(
    @PrimaryKey val id: String,
    @ColumnInfo(name = "book_id") val bookId: String,
    val keys: String? = null,
    val content: String? = null,
    val comment: String? = null,
    val enabled: Boolean = true,
    val constant: Boolean = false,
    val selective: Boolean = false,
    @ColumnInfo(name = "insertion_order") val insertionOrder: Int = 0,
    val priority: Int = 0,
    val position: String? = null,
    @ColumnInfo(name = "case_sensitive") val caseSensitive: Boolean = false,
    @ColumnInfo(name = "display_index") val displayIndex: Int = 0,
    @ColumnInfo(name = "trigger_sources_json") val triggerSourcesJson: String? = null,
    @ColumnInfo(name = "state_triggers_json") val stateTriggersJson: String? = null,
    @ColumnInfo(name = "match_mode") val matchMode: String = "any",
    @ColumnInfo(name = "entry_type") val entryType: String = "lore"
)
