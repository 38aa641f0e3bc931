/*
 * Exercises UnifiedRepository, which sends each call either to the Room-backed LocalRepository or
 * to the remote repository, depending on the app mode in prefs. The local test writes through the
 * facade, closes the database, and builds a second UnifiedRepository over a new LocalRepository on
 * the same file to show that the data persisted. The import test assembles a PNG character card by
 * hand and checks the unwrapped preset. The server test runs against BackendServer and checks
 * several things: session calls reach it, local storage stays empty, and revoking every login
 * token logs the device out.
 */
package com.selvoria.app.data

import android.os.Looper
import com.selvoria.app.ServiceContainer
import com.selvoria.app.data.local.AppMode
import com.selvoria.app.data.local.LocalRepository
import com.selvoria.app.data.local.importCharacter
import com.selvoria.app.data.local.listSessions
import com.selvoria.app.data.local.loadWorldBookEntries
import com.selvoria.app.data.model.CharacterPreset
import com.selvoria.app.data.model.CreateSessionRequest
import com.selvoria.app.data.model.Message
import com.selvoria.app.data.model.WorldBook
import com.selvoria.app.data.model.WorldBookEntry
import com.selvoria.app.data.repository.Resource
import com.selvoria.app.data.repository.UnifiedRepository
import com.selvoria.app.data.repository.appendMessage
import com.selvoria.app.data.repository.archiveSession
import com.selvoria.app.data.repository.createCharacter
import com.selvoria.app.data.repository.createSession
import com.selvoria.app.data.repository.createWorldBook
import com.selvoria.app.data.repository.createWorldBookEntry
import com.selvoria.app.data.repository.deleteSession
import com.selvoria.app.data.repository.getCharacter
import com.selvoria.app.data.repository.getSession
import com.selvoria.app.data.repository.listCharacters
import com.selvoria.app.data.repository.listMessages
import com.selvoria.app.data.repository.listSessions
import com.selvoria.app.data.repository.listWorldBookEntries
import com.selvoria.app.data.repository.listWorldBooks
import com.selvoria.app.data.repository.login
import com.selvoria.app.data.repository.pinSession
import com.selvoria.app.data.repository.updateWorldBook
import com.selvoria.app.ui.screens.extensions.LoginTokensViewModel
import com.selvoria.stubs.BackendServer
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import java.io.ByteArrayOutputStream
import java.nio.ByteBuffer
import java.util.Base64

/** Sessions, messages, characters and world books through ServiceContainer.unified, as the screens call it. */
@RunWith(RobolectricTestRunner::class)
class UnifiedRepositoryTest {
    /**
     * A getter rather than a stored value, so each use reads whatever ServiceContainer.unified
     * currently holds.
     */
    private val unified get() = ServiceContainer.unified
    /**
     * Set only by the reopen test, so close() can release that second database too.
     */
    private var reopened: LocalRepository? = null

    @After
    fun close() {
        ServiceContainer.localRepository.db.close()
        reopened?.db?.close()
    }

    /**
     * Returns the data of a Success, and any other Resource fails the test with its toString as
     * the message.
     */
    private fun <T> Resource<T>.ok(): T = (this as? Resource.Success)?.data ?: throw AssertionError("$this")

    @Test
    fun localModeWritesAndReadsBackAfterReopen() = runBlocking {
        // createCharacter takes a JSON tree, so the preset is first serialized with the app's
        // Gson.
        val c = unified.createCharacter(ServiceContainer.gson.toJsonTree(
            CharacterPreset(name = "艾拉", personality = "温柔", tags = listOf("奇幻")))).ok()
        val s = unified.createSession(CreateSessionRequest("与艾拉", "character", "旅人", c.id)).ok()
        // The messages are appended in reverse timestamp order, and after reopening listMessages
        // must return 1000 before 2000.
        unified.appendMessage(s.id, Message(role = "assistant", content = "第二句", timestamp = 2_000)).ok()
        unified.appendMessage(s.id, Message(role = "user", content = "第一句", timestamp = 1_000)).ok()
        unified.pinSession(s.id, true).ok()
        assertEquals(true, unified.archiveSession(s.id).ok().asJsonObject["archived"].asBoolean)
        val b = unified.createWorldBook(WorldBook(name = "王国", characterIds = listOf(c.id!!))).ok()
        unified.createWorldBookEntry(b.id!!, WorldBookEntry(keys = listOf("王都"), content = "王都在北方")).ok()
        // The update carries only a description, and the reads below show that the name and the
        // character link are kept.
        unified.updateWorldBook(b.id!!, WorldBook(description = "设定")).ok()

        // The same database file under a new LocalRepository.
        ServiceContainer.localRepository.db.close()
        val local = LocalRepository(RuntimeEnvironment.getApplication()).also { reopened = it }
        // Reuses the same prefs and remote repository, so only the local storage handle differs.
        val again = UnifiedRepository(ServiceContainer.prefs, local, ServiceContainer.repository)

        val session = again.getSession(s.id).ok()
        // characterName is filled from the linked character, since the session request passes only
        // its id.
        assertEquals(listOf("与艾拉", "艾拉", "旅人", "character", "第二句", "2", "true", "true"),
            listOf(session.displayName, session.characterName, session.senderName, session.sessionMode,
                session.lastMessage, "${session.messageCount}", "${session.pinned}", "${session.archived}"))
        assertEquals(listOf("第一句", "第二句"), again.listMessages(s.id).ok().map { it.content })
        assertEquals(listOf(1_000L, 2_000L), again.listMessages(s.id).ok().map { it.timestamp })
        val character = again.getCharacter(c.id!!).ok()
        assertEquals(listOf("温柔", "奇幻"), listOf(character.personality, character.tags?.single()))
        val book = again.listWorldBooks().ok().single()
        assertEquals(listOf("王国", "设定", c.id), listOf(book.name, book.description, book.characterIds?.single()))
        val entry = again.listWorldBookEntries(b.id!!).ok().single()
        assertEquals(listOf("王都"), entry.keys)
        // The chat engine finds the entry through the book's character.
        assertEquals(listOf("王都在北方"), local.loadWorldBookEntries(c.id).map { it.content })
    }

    @Test
    fun importedPngCardIsUnwrappedAndSaved() = runBlocking {
        val card = """{"spec":"chara_card_v3","data":{"name":"露娜","first_mes":"你好","tags":["猫"]}}"""
        // The tEXt payload is the keyword ccv3, a zero separator, and the card JSON in Base64.
        val text = "ccv3".toByteArray() + 0.toByte() + Base64.getEncoder().encode(card.toByteArray())
        // The file is an eight-byte header, then one chunk, then an empty IEND chunk. The chunk is
        // a big-endian four-byte length, the type tEXt, the payload and four zero bytes. The
        // import accepts this minimal layout.
        val png = ByteArrayOutputStream().apply {
            write(byteArrayOf(-119, 80, 78, 71, 13, 10, 26, 10))
            write(ByteBuffer.allocate(4).putInt(text.size).array()); write("tEXt".toByteArray()); write(text); write(ByteArray(4))
            write(ByteArray(4)); write("IEND".toByteArray()); write(ByteArray(4))
        }.toByteArray()

        val preset = ServiceContainer.localRepository.importCharacter("luna.png", png)
        assertEquals(listOf("露娜", "你好", "猫"), listOf(preset.name, preset.firstMessage, preset.tags?.single()))
        assertTrue(preset.portrait!!.startsWith("file://"))
        // The card shows up in the unified character list, so import also stores it.
        assertEquals(listOf("露娜"), unified.listCharacters().ok().map { it.name })
    }

    @Test
    fun serverModeSendsSessionCallsToTheBackend() = runBlocking {
        // use closes the stub backend even when an assertion fails.
        BackendServer(0, mapOf("alice" to "secret")).use { backend ->
            ServiceContainer.prefs.setAppMode(AppMode.SERVER)
            ServiceContainer.prefs.serverUrl = backend.baseUrl()
            // There has been no login yet, so listing sessions is refused with 401.
            assertEquals(401, (unified.listSessions() as Resource.Error).code)
            assertEquals(401, (ServiceContainer.repository.login("alice", "wrong") as Resource.Error).code)
            ServiceContainer.repository.login("alice", "secret").ok()
            // The login tokens list (设置 → 登录令牌) holds this login's token, by its hash.
            assertEquals(listOf("alice" to 64), ServiceContainer.repository.api.listLoginTokens().map { it.username to it.tokenHash.length })

            val s = unified.createSession(CreateSessionRequest("远程会话", "character", "alice")).ok()
            unified.appendMessage(s.id, Message(role = "user", content = "你好")).ok()
            assertEquals(listOf("你好"), unified.listMessages(s.id).ok().map { it.content })
            assertEquals(true, unified.pinSession(s.id, true).ok().pinned)
            assertEquals(true, unified.archiveSession(s.id).ok().asJsonObject["archived"].asBoolean)
            assertEquals(listOf("远程会话"), unified.listSessions().ok().map { it.displayName })
            // The session went only to the backend, and the local store holds none.
            assertTrue(ServiceContainer.localRepository.listSessions().isEmpty())

            unified.deleteSession(s.id).ok()
            assertTrue(unified.listSessions().ok().isEmpty())

            // Revoking every login token (登录令牌 → 全部吊销) logs this device out, as 退出登录 does.
            LoginTokensViewModel().revokeAll()
            val end = System.currentTimeMillis() + 15_000
            // The logout happens asynchronously on the main thread. The loop idles the main looper
            // until the login state turns false or 15 seconds pass.
            while (ServiceContainer.loginStateFlow.value && System.currentTimeMillis() < end) shadowOf(Looper.getMainLooper()).idle()
            // Both the state flow and the stored token must be cleared.
            assertEquals(false to null, ServiceContainer.loginStateFlow.value to ServiceContainer.prefs.token)
        }
    }
}
