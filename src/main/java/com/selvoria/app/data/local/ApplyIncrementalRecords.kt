/*
 * Applies downloaded incremental sync records to the local database in two passes: every deleted
 * record is removed first, then every remaining record is written from its JSON value. Each pass
 * sorts records by type. Deletions run world book entries, messages, sessions, world books, then
 * characters. Writes run in nearly the reverse order: characters, world books, sessions, entries,
 * then messages. JSON is parsed with the manager's `gson`.
 */
package com.selvoria.app.data.local

import com.selvoria.app.data.local.db.LocalMessageEntity
import com.selvoria.app.data.local.db.LocalWorldBookEntity
import com.selvoria.app.data.local.db.LocalWorldBookEntryEntity
import com.selvoria.app.data.local.db.LocalCharacterEntity
import com.selvoria.app.data.local.db.LocalSessionEntity
import com.selvoria.app.data.local.db.SelvoriaDatabase

internal suspend fun LocalWebDavBackupManager.applyIncrementalRecords(
    records: List<WebDavSyncRecord>,
    db: SelvoriaDatabase
) {
    // Deletion order: world_book_entry (0), message (1), session (2), world_book (3), character
    // (4). Unknown types sort last (5) and match no branch below, so they are skipped.
    records.filter { it.deleted }
        .sortedBy { record ->
            when (record.type) {
                "message" -> 1
                "session" -> 2
                "world_book_entry" -> 0
                "world_book" -> 3
                "character" -> 4
                else -> 5
            }
        }
        .forEach { record ->
            when (record.type) {
                "message" -> db.messageDao().deleteById(record.id)
                "session" -> db.sessionDao().deleteById(record.id)
                "world_book" -> db.worldBookDao().deleteById(record.id)
                "world_book_entry" -> db.worldBookDao().deleteEntryById(record.id)
                "character" -> db.characterDao().deleteById(record.id)
            }
        }

    // Write order: character (0), world_book (1), session (2), world_book_entry (3), message (4).
    // Unknown types sort last and are not written.
    records.filter { !it.deleted }
        .sortedBy { record ->
            when (record.type) {
                "message" -> 4
                "session" -> 2
                "world_book" -> 1
                "world_book_entry" -> 3
                "character" -> 0
                else -> 5
            }
        }
        .forEach { record ->
            val value = requireNotNull(record.value) { "同步记录内容为空：${record.key}" }
            // `requireNotNull` runs before the type is checked, so any non-deleted record with a
            // null value throws. This includes an unknown type, and the exception stops the
            // remaining records from being applied.
            when (record.type) {
                "message" -> {
                    val local = gson.fromJson(value, LocalMessageEntity::class.java)
                    // Messages and world book entries are upserted directly, with no lookup of an
                    // existing row.
                    db.messageDao().upsert(local)
                }

                "session" -> {
                    val local = gson.fromJson(value, LocalSessionEntity::class.java)
                    // Sessions, world books and characters are looked up by id first. They are
                    // upserted when no row exists and updated in place when one does.
                    val old = db.sessionDao().getById(local.id)
                    if (old == null) db.sessionDao().upsert(local) else db.sessionDao().update(local)
                }

                "world_book" -> {
                    val local = gson.fromJson(value, LocalWorldBookEntity::class.java)
                    val old = db.worldBookDao().getById(local.id)
                    if (old == null) db.worldBookDao().upsert(local) else db.worldBookDao().update(local)
                }

                "world_book_entry" -> {
                    val local = gson.fromJson(value, LocalWorldBookEntryEntity::class.java)
                    db.worldBookDao().upsertEntry(local)
                }

                "character" -> {
                    val local = gson.fromJson(value, LocalCharacterEntity::class.java)
                    val old = db.characterDao().getById(local.id)
                    if (old == null) db.characterDao().upsert(local) else db.characterDao().update(local)
                }
            }
        }
}
