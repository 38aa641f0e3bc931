/*
 * World-book and entry operations. Each passes its arguments to the data.local function of the
 * same name in onLocal, or to the API method inside call in onRemote. Books are addressed by their
 * id. Entries also need the id of their book, so entry calls take bookId first. Neither branch
 * adds logic here, so results and errors come straight from those two implementations as a
 * Resource.
 */
package com.selvoria.app.data.repository

import com.selvoria.app.data.local.createWorldBook
import com.selvoria.app.data.local.createWorldBookEntry
import com.selvoria.app.data.local.deleteWorldBook
import com.selvoria.app.data.local.deleteWorldBookEntry
import com.selvoria.app.data.local.getWorldBook
import com.selvoria.app.data.local.listWorldBookEntries
import com.selvoria.app.data.local.listWorldBooks
import com.selvoria.app.data.local.updateWorldBook
import com.selvoria.app.data.local.updateWorldBookEntry
import com.selvoria.app.data.model.WorldBook
import com.selvoria.app.data.model.WorldBookEntry

// 世界书与条目：本地模式读写 Room，服务器模式走 api/world-books。改动以非空字段覆盖旧值。

suspend fun UnifiedRepository.listWorldBooks(): Resource<List<WorldBook>> =
    either(onLocal = { listWorldBooks() }, onRemote = { call { listWorldBooks() } })

/**
 * Fetches a single book by id; listWorldBooks supplies the ids.
 */
suspend fun UnifiedRepository.getWorldBook(id: String): Resource<WorldBook> =
    either(onLocal = { getWorldBook(id) }, onRemote = { call { getWorldBook(id) } })

suspend fun UnifiedRepository.createWorldBook(book: WorldBook): Resource<WorldBook> =
    either(onLocal = { createWorldBook(book) }, onRemote = { call { createWorldBook(book) } })

/**
 * id picks the stored book, and book carries the new values in both branches.
 */
suspend fun UnifiedRepository.updateWorldBook(id: String, book: WorldBook): Resource<WorldBook> =
    either(onLocal = { updateWorldBook(id, book) }, onRemote = { call { updateWorldBook(id, book) } })

/** 条目一并删除。 */
suspend fun UnifiedRepository.deleteWorldBook(id: String): Resource<Unit> =
    either(onLocal = { deleteWorldBook(id) }, onRemote = { call { deleteWorldBook(id) } })

/**
 * Entries are listed per book, so a caller first needs the book id from listWorldBooks or
 * getWorldBook.
 */
suspend fun UnifiedRepository.listWorldBookEntries(bookId: String): Resource<List<WorldBookEntry>> =
    either(onLocal = { listWorldBookEntries(bookId) }, onRemote = { call { listWorldBookEntries(bookId) } })

/**
 * The entry is created inside the book named by bookId, and the stored entry is returned.
 */
suspend fun UnifiedRepository.createWorldBookEntry(bookId: String, entry: WorldBookEntry): Resource<WorldBookEntry> =
    either(onLocal = { createWorldBookEntry(bookId, entry) }, onRemote = { call { createWorldBookEntry(bookId, entry) } })

/**
 * Both ids are needed: bookId names the parent book and entryId the entry inside it.
 */
suspend fun UnifiedRepository.updateWorldBookEntry(bookId: String, entryId: String, entry: WorldBookEntry): Resource<WorldBookEntry> =
    either(
        onLocal = { updateWorldBookEntry(bookId, entryId, entry) },
        onRemote = { call { updateWorldBookEntry(bookId, entryId, entry) } },
    )

/**
 * Removes one entry from its book; removing the book itself is deleteWorldBook.
 */
suspend fun UnifiedRepository.deleteWorldBookEntry(bookId: String, entryId: String): Resource<Unit> =
    either(onLocal = { deleteWorldBookEntry(bookId, entryId) }, onRemote = { call { deleteWorldBookEntry(bookId, entryId) } })
