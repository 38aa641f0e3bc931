/*
 * Checks sending, streaming, stopping, regenerating and forking against the fixture's server,
 * which answers with "回复：" followed by the user's text. A chunk delay slows the stream so the
 * in-between states can be seen. Each test then checks the rows stored for s1 or for the forked
 * session.
 */
package com.selvoria.app.chat

import androidx.compose.ui.test.junit4.createAndroidComposeRule
import com.selvoria.app.MainActivity
import com.selvoria.app.R
import com.selvoria.app.ServiceContainer
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** Sending in the chat screen against the model stand-in: streaming, stop, regenerate, fork. */
@RunWith(RobolectricTestRunner::class)
class ChatSendTest {
    @get:Rule
    val compose = createAndroidComposeRule<MainActivity>()
    private val d = ChatDriver(compose)

    @After
    fun close() = d.close()

    @Test
    fun sendStreamsTheReplyAndStoresBothMessages() {
        d.open()
        // At 200 ms a chunk, the typing header and the partial reply stay up long enough to be
        // matched.
        d.f.server.setChunkDelayMillis(200)
        d.send("你好呀")
        // While the reply streams the header says so and the streamed part shows.
        d.waitFor(d.str(R.string.chat_typing))
        d.waitFor("回复：", substring = true)
        d.waitFor("回复：你好呀")
        d.waitGone(d.str(R.string.chat_typing))
        assertEquals(listOf("user" to "你好呀", "assistant" to "回复：你好呀"), d.stored().map { it.role to it.content })
        // The reasoning of the reply is kept under a header.
        d.waitFor("思考过程")
    }

    @Test
    fun theDraftIsKeptPerSession() {
        d.open()
        d.type("还没写完")
        compose.waitForIdle()
        // The draft is saved to the preferences under the session id, so each session keeps its
        // own.
        assertEquals("还没写完", ServiceContainer.prefs.chatInputDraft("s1"))
    }

    @Test
    fun stopKeepsThePartOfTheReplyThatArrived() {
        d.open()
        // The slower 600 ms chunks make the stop land while the reply is still streaming.
        d.f.server.setChunkDelayMillis(600)
        d.send("请讲一个很长很长的故事")
        d.waitFor("回复：", substring = true)
        d.clickDesc(d.str(R.string.chat_stop))
        d.waitGone(d.str(R.string.chat_typing))
        val reply = d.stored().last()
        assertEquals("assistant", reply.role)
        // The content is also the failure message. It must start with the reply prefix but must
        // not be the full echo, which shows that only part of it arrived.
        assertTrue(reply.content, reply.content.startsWith("回复") && reply.content != "回复：请讲一个很长很长的故事")
    }

    @Test
    fun regenerateReplacesTheLastReplyAndForkOpensACopy() {
        d.open()
        d.send("你好")
        d.waitFor("回复：你好")
        val first = d.stored().last().id
        d.clickDesc(d.str(R.string.chat_regenerate))
        // Regeneration replaces the reply with a new row: still two rows, a new id, and the same
        // echoed content.
        d.until(15_000) { d.stored().let { it.size == 2 && it.last().id != first && it.last().content == "回复：你好" } }
        // Two model requests are expected: the first reply and the regenerated one.
        assertEquals(2, d.f.server.requestCount("stub-chat"))

        // Fork from the reply: a new session with both messages opens.
        d.clickDesc(d.str(R.string.chat_fork))
        d.waitFor("会话s1（分支）")
        // The fork is the only session other than s1.
        val fork = kotlinx.coroutines.runBlocking { d.f.repo.sessionDao.listAll() }.single { it.id != "s1" }
        assertEquals(listOf("你好", "回复：你好"), d.stored(fork.id).map { it.content })
        d.waitFor("回复：你好")
    }
}
