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
        d.f.server.setChunkDelayMillis(200)
        d.send("你好呀")
        // While the reply streams the header says so and the streamed part shows.
        d.waitFor(d.str(R.string.chat_typing))
        d.waitFor("回复", substring = true)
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
        assertEquals("还没写完", ServiceContainer.prefs.chatInputDraft("s1"))
    }
}
