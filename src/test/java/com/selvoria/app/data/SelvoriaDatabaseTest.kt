/*
 * Opens the Room database the way the app does and checks four things. Rows written through each
 * DAO survive closing and reopening the file, upserts update rows in place, deletes cascade to
 * child rows, and list queries filter and order as expected. Each test starts from the handle
 * built in the property initializer. reopen() swaps it for a fresh handle on the same file, so
 * assertions after it read stored data rather than an open connection's state.
 */
package com.selvoria.app.data

import com.selvoria.app.data.local.db.LocalAiModelEntity
import com.selvoria.app.data.local.db.LocalCharacterEntity
import com.selvoria.app.data.local.db.LocalCharacterMemoryEntity
import com.selvoria.app.data.local.db.LocalMessageEntity
import com.selvoria.app.data.local.db.LocalSessionEntity
import com.selvoria.app.data.local.db.LocalWorldBookEntity
import com.selvoria.app.data.local.db.LocalWorldBookEntryEntity
import com.selvoria.app.data.local.db.SelvoriaDatabase
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

/** The Room database as the app opens it (SelvoriaDatabase.build: the file selvoria.db). */
@RunWith(RobolectricTestRunner::class)
class SelvoriaDatabaseTest {
    /**
     * Built when the test instance is created, so each test method starts with an open database.
     */
    private var db = open()

    private fun open() = SelvoriaDatabase.build(RuntimeEnvironment.getApplication())

    /**
     * The old handle is closed before the new one opens, so only one connection is on the file.
     */
    private fun reopen() {
        db.close()
        db = open()
    }

    @After
    fun close() = db.close()

    /**
     * Every other column keeps its default, and the first test relies on sessionMode defaulting to
     * "character".
     */
    private fun session(id: String, name: String) =
        LocalSessionEntity(id = id, name = name, createdAt = "2025-01-01T00:00:00Z", updatedAt = "2025-01-01T00:00:00Z")

    private fun message(id: String, sessionId: String, ts: String, content: String) =
        LocalMessageEntity(id = id, sessionId = sessionId, role = "user", content = content, timestamp = ts, createdAt = ts)

    @Test
    fun sessionWithMessagesSurvivesReopenAndItsDeleteCascades() = runBlocking {
        db.sessionDao().upsert(session("s1", "旅途"))
        // The messages are inserted out of order so the later read shows that listBySession sorts
        // by timestamp: m1 at second 1 comes before m2 at second 2.
        db.messageDao().upsertAll(listOf(
            message("m2", "s1", "2025-01-01T00:00:02Z", "第二句"),
            message("m1", "s1", "2025-01-01T00:00:01Z", "第一句"),
        ))
        // touch records the last message text, the count 2 and a newer updatedAt on the existing
        // row.
        db.sessionDao().touch("s1", "第二句", 2, "2025-01-01T00:00:03Z")
        // A second upsert of the session updates it in place: the messages stay.
        db.sessionDao().upsert(db.sessionDao().getById("s1")!!.copy(pinned = true))
        reopen()

        val s = db.sessionDao().getById("s1")!!
        assertEquals(listOf("旅途", "第二句", "2", "true", "character"),
            listOf(s.name, s.lastMessage, "${s.messageCount}", "${s.pinned}", s.sessionMode))
        assertEquals(listOf("第一句", "第二句"), db.messageDao().listBySession("s1").map { it.content })

        // Deleting the session must remove its messages too, which is checked both by session and
        // by message id.
        db.sessionDao().deleteById("s1")
        assertTrue(db.messageDao().listBySession("s1").isEmpty())
        assertNull(db.messageDao().getById("m1"))
    }

    @Test
    fun characterAndWorldBookWithEntriesRoundTrip() = runBlocking {
        val now = "2025-01-01T00:00:00Z"
        db.characterDao().upsert(LocalCharacterEntity(id = "c1", name = "艾拉", personality = "温柔", createdAt = now, updatedAt = now))
        db.worldBookDao().upsert(LocalWorldBookEntity(id = "b1", name = "王国", characterId = "c1", createdAt = now, updatedAt = now))
        // b2 is disabled, e2 is a disabled entry in an enabled book, and e4 is enabled but belongs
        // to b2, so only e1 and e3 should count as active.
        db.worldBookDao().upsert(LocalWorldBookEntity(id = "b2", name = "停用", characterId = "c1", enabled = false, createdAt = now, updatedAt = now))
        db.worldBookDao().upsertEntry(LocalWorldBookEntryEntity(id = "e1", bookId = "b1", keys = "王都", content = "王都在北方", insertionOrder = 2))
        db.worldBookDao().upsertEntry(LocalWorldBookEntryEntity(id = "e2", bookId = "b1", content = "关闭的条目", enabled = false))
        db.worldBookDao().upsertEntry(LocalWorldBookEntryEntity(id = "e3", bookId = "b1", content = "常驻", constant = true, insertionOrder = 1))
        db.worldBookDao().upsertEntry(LocalWorldBookEntryEntity(id = "e4", bookId = "b2", content = "停用书的条目"))
        // Updating the book in place keeps its entries.
        db.worldBookDao().upsert(db.worldBookDao().getById("b1")!!.copy(description = "设定"))
        reopen()

        assertEquals("温柔", db.characterDao().getById("c1")!!.personality)
        assertEquals("设定", db.worldBookDao().getById("b1")!!.description)
        assertEquals(listOf("b1", "b2"), db.worldBookDao().listByCharacter("c1").map { it.id })
        // The count is three because listEntries includes the disabled e2.
        assertEquals(3, db.worldBookDao().listEntries("b1").size)
        // Active entries: enabled entries of enabled books, in insertion order.
        assertEquals(listOf("e3", "e1"), db.worldBookDao().listActiveEntriesForCharacter("c1").map { it.id })
        // The query over all characters gives the same two, since b2's entry is dropped there as
        // well.
        assertEquals(listOf("e3", "e1"), db.worldBookDao().listAllActiveEntries().map { it.id })

        // Deleting the book cascades to its entries.
        db.worldBookDao().deleteById("b1")
        assertTrue(db.worldBookDao().listEntries("b1").isEmpty())
    }

    /**
     * Only id, purpose, priority, createdAt and enabled vary between the models in the queue.
     */
    private fun model(id: String, purpose: String, priority: Int, createdAt: String, enabled: Boolean = true) =
        LocalAiModelEntity(id = id, name = id, protocol = "openai", model = "m-$id", purpose = purpose,
            priority = priority, createdAt = createdAt, enabled = enabled)

    @Test
    fun failoverQueueIsOrderedByPriorityAndKeepsToItsPurpose() = runBlocking {
        val dao = db.aiModelDao()
        dao.upsert(model("late", "chat", 1, "2025-01-02"))
        dao.upsert(model("early", "chat", 1, "2025-01-01"))
        dao.upsert(model("first", "chat", 0, "2025-01-03"))
        dao.upsert(model("off", "chat", 0, "2025-01-01", enabled = false))
        dao.upsert(model("eye", "vision", 0, "2025-01-01"))

        // Lower priority comes first. early and late tie at 1 and are ordered by createdAt, with
        // early the older. off is dropped because it is disabled, and eye belongs to vision.
        assertEquals(listOf("first", "early", "late"), dao.listByPurpose("chat").map { it.id })
        assertEquals(listOf("eye"), dao.listByPurpose("vision").map { it.id })

        // The purpose-scoped call comes second, and afterwards both late and eye are active, so it
        // leaves other purposes' active flags alone.
        dao.setActive("eye")
        dao.setActiveForPurpose("late", "chat")
        assertEquals("late", dao.getActive()!!.id)
        assertEquals("eye", dao.getActiveByPurpose("vision")!!.id)
        // Setting the chat model leaves the vision model active.
        assertEquals(setOf("late", "eye"), dao.listAll().filter { it.active }.map { it.id }.toSet())
    }

    @Test
    fun memoriesAreFoundByTitleAndScopedByConversation() = runBlocking {
        val dao = db.memoryDao()
        // updatedAt takes its seconds from the id's last digit, so m2 is newer than m1.
        fun memory(id: String, title: String, conversation: String) = LocalCharacterMemoryEntity(
            id = id, characterId = "c1", targetId = "u", type = "fact", category = "recent_digest", title = title,
            summary = "", content = "内容$id", importance = 1, createdAt = "2025-01-01T00:00:00Z",
            updatedAt = "2025-01-01T00:00:0${id.last()}Z", conversationId = conversation)
        dao.upsertAll(listOf(memory("m1", "喜欢猫", "s1"), memory("m2", "住在海边", "s1"), memory("m3", "喜欢茶", "s2")))

        // The LIKE pattern matches titles in any conversation, and the ids are sorted because
        // search order is not what is tested.
        assertEquals(listOf("m1", "m3"), dao.search("c1", "u", "%喜欢%").map { it.id }.sorted())
        // Only s1's memories are returned, with the newest updatedAt first.
        assertEquals(listOf("m2", "m1"), dao.listByCharacterCategoryAndConversation("c1", "recent_digest", "s1").map { it.id })
        dao.deleteByCharacterCategoryAndConversation("c1", "recent_digest", "s1")
        // Deleting s1's digests leaves only s2's memory.
        assertEquals(listOf("m3"), dao.listAll().map { it.id })
    }
}
