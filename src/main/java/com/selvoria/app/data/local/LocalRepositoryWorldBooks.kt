/*
 * Reads and writes world books and their entries through worldBookDao, converting between entities
 * and models on the way in and out. A create keeps the caller's id or makes a new UUID. An update
 * loads the stored record first, overlays the incoming fields with merged, and upserts the result
 * under the original id.
 */
package com.selvoria.app.data.local

import com.selvoria.app.data.model.WorldBook
import com.selvoria.app.data.model.WorldBookEntry
import java.util.UUID

// 本地模式的世界书与条目读写。改动以非空字段覆盖旧值。

suspend fun LocalRepository.listWorldBooks(): List<WorldBook> = worldBookDao.listAll().map { toWorldBook(it) }

suspend fun LocalRepository.getWorldBook(id: String): WorldBook =
    worldBookDao.getById(id)?.let { toWorldBook(it) } ?: throw NoSuchElementException("世界书不存在：$id")

suspend fun LocalRepository.createWorldBook(book: WorldBook): WorldBook {
    // A caller-supplied id is kept as is, so creating with an id that already exists upserts over
    // that row.
    val entity = toWorldBookEntity(book, book.id ?: UUID.randomUUID().toString(), nowIso())
    worldBookDao.upsert(entity)
    return toWorldBook(entity)
}

suspend fun LocalRepository.updateWorldBook(id: String, book: WorldBook): WorldBook {
    val old = getWorldBook(id)
    // Keeps the stored creation time, or uses now if the old book has none. A missing book throws
    // from getWorldBook before anything is written.
    val entity = toWorldBookEntity(merged(old, book), id, old.createdAt ?: nowIso())
    worldBookDao.upsert(entity)
    return toWorldBook(entity)
}

/** 连同条目一起删除（外键级联）。 */
suspend fun LocalRepository.deleteWorldBook(id: String) = worldBookDao.deleteById(id)

suspend fun LocalRepository.listWorldBookEntries(bookId: String): List<WorldBookEntry> =
    worldBookDao.listEntries(bookId).map { toWorldBookEntry(it) }

suspend fun LocalRepository.createWorldBookEntry(bookId: String, entry: WorldBookEntry): WorldBookEntry {
    val entity = toWorldBookEntryEntity(bookId, entry, entry.id ?: UUID.randomUUID().toString())
    worldBookDao.upsertEntry(entity)
    return toWorldBookEntry(entity)
}

suspend fun LocalRepository.updateWorldBookEntry(bookId: String, entryId: String, entry: WorldBookEntry): WorldBookEntry {
    // The stored entry is looked up by entry id alone. The merged result is then written under the
    // bookId that was passed in.
    val old = worldBookDao.getEntryById(entryId) ?: throw NoSuchElementException("条目不存在：$entryId")
    val entity = toWorldBookEntryEntity(bookId, merged(toWorldBookEntry(old), entry), entryId)
    worldBookDao.upsertEntry(entity)
    return toWorldBookEntry(entity)
}

suspend fun LocalRepository.deleteWorldBookEntry(bookId: String, entryId: String) = worldBookDao.deleteEntryById(entryId)
