/*
 * Covers plot mode's choices, context compression with its archive, and slash commands that run
 * locally. The tests drive the screen through ChatDriver and then read the session row through
 * session(), the message rows through d.stored() and, for plot mode, the global plot graph
 * manager, to confirm what each action changed. Effects resume on the main dispatcher for the
 * archive viewer. Each test opens s1 itself and seeds any extra messages before working.
 */
package com.selvoria.app.chat

import androidx.compose.ui.test.ExperimentalTestApi
import androidx.compose.ui.test.hasAnyAncestor
import androidx.compose.ui.test.hasScrollToIndexAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.isDialog
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onAllNodesWithContentDescription
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onLast
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollToNode
import com.selvoria.app.MainActivity
import com.selvoria.app.R
import com.selvoria.app.ServiceContainer
import com.selvoria.app.data.local.ai.globalPlotGraphManager
import com.selvoria.app.data.model.Message
import com.selvoria.app.data.repository.appendMessage
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@OptIn(ExperimentalTestApi::class)
/** Plot mode choices and the context tools of the composer panel. */
@RunWith(RobolectricTestRunner::class)
class ChatPlotAndContextTest {
    // Effects resume on the main thread, as on a device. On the default unconfined dispatcher the archive
    // viewer's load often resumed on the IO thread of its query, and about one open in thirty never showed it.
    @get:Rule
    val compose = createAndroidComposeRule<MainActivity>(effectContext = Dispatchers.Main)
    private val d = ChatDriver(compose)

    @After
    fun close() = d.close()

    private fun openPanel() {
        if (compose.onAllNodesWithContentDescription("展开面板").fetchSemanticsNodes().isNotEmpty()) d.clickDesc("展开面板")
    }

    /**
     * Reads s1 again on every call, so polling sees the latest flags; !! fails the test if the row
     * is missing.
     */
    private fun session() = runBlocking { d.f.repo.sessionDao.getById("s1")!! }

    @Test
    fun plotModeOffersChoicesAfterEachReplyAndAPickedChoiceIsSent() {
        d.open()
        d.send("我们出发吧")
        d.waitFor("回复：我们出发吧")
        openPanel()
        d.click(d.str(R.string.chat_plot_mode))
        // Toggling plot mode is saved on the session row, and the wait is on that row rather than
        // on the screen.
        d.until(10_000) { session().plotMode }
        d.click(d.str(R.string.chat_plot_realtime_sync))
        d.until(10_000) { session().plotRealtimeSync }
        // The stand-in echoes the request for choices, so its one line is the choice.
        d.waitFor("回复：根据以上剧情", substring = true)
        d.clickDesc("收起面板")
        // onLast picks the newest choice shown; tapping it and then pressing send sends that
        // choice as the next user message.
        compose.onAllNodesWithText("回复：根据以上剧情", substring = true).onLast().let(d::tap)
        d.clickDesc(d.str(R.string.chat_send))
        // Four rows are expected: the first message, its reply, the sent choice and the choice's
        // reply, which puts the choice at index 2.
        d.until(15_000) { d.stored().size == 4 && d.stored().last().role == "assistant" }
        assertTrue(d.stored()[2].content.startsWith("回复：根据以上剧情"))
        // The turn is a node of the story graph, and new choices follow the reply.
        d.until(10_000) { globalPlotGraphManager.nodes("s1").size == 1 }
        // The graph's only node starts with the sent choice, which ties the node to that turn.
        assertEquals(d.stored()[2].content, globalPlotGraphManager.nodes("s1").single().messages.first()["content"])
        // The second user message, its reply and the new choice.
        d.until { compose.onAllNodesWithText("回复：根据以上剧情", substring = true).fetchSemanticsNodes().size == 3 }
    }

    @Test
    fun compressMovesOldMessagesToTheArchiveWhichCanBeViewedAndRestored() {
        d.open()
        // Eight old messages alternate between user (odd) and assistant (even) and are read in
        // once the pending session is set again.
        runBlocking {
            (1..8).forEach { i ->
                ServiceContainer.unified.appendMessage("s1", Message(role = if (i % 2 == 1) "user" else "assistant", content = "旧消息$i", timestamp = 1_700_000_000_000 + i * 1000L))
            }
        }
        ServiceContainer.setPendingSessionId("s1")
        d.waitFor("旧消息8")
        openPanel()
        // The gauge shows the context used against the model's context length.
        d.waitFor("上下文", substring = true)
        d.click(d.str(R.string.chat_compress_context))
        // Compression reports 4: of the 8 messages, the oldest four move to an archive session
        // linked from the session row.
        d.waitFor(d.str(R.string.chat_context_compressed, 4))
        val archiveId = session().archiveSessionId!!
        assertEquals(listOf("旧消息1", "旧消息2", "旧消息3", "旧消息4"), d.stored(archiveId).map { it.content })
        // What remains is a system summary that mentions message 1 followed by messages 5 to 8,
        // which makes five rows in all.
        assertEquals("system", d.stored().first().role)
        assertTrue(d.stored().first().content.contains("旧消息1"))
        assertEquals(5, d.stored().size)

        d.clickDesc("收起面板")
        d.clickDesc(d.str(R.string.chat_more))
        d.click(d.str(R.string.chat_view_archive))
        // The viewer lists the archived messages in a dialog, so the match is made inside it.
        d.until { compose.onAllNodes(hasText("旧消息2", substring = true) and hasAnyAncestor(isDialog())).fetchSemanticsNodes().isNotEmpty() }
        // onLast picks the close button of the viewer rather than any earlier match.
        compose.onAllNodesWithText(d.str(R.string.common_close)).onLast().let(d::tap)

        d.clickDesc(d.str(R.string.chat_more))
        d.click(d.str(R.string.chat_extract_archive))
        d.click(d.str(R.string.chat_extract_button))
        // The compression's notice stays up (its timeout waits on Robolectric's paused clock), so the store tells:
        // the messages come back first, then the session lets go of its archive.
        d.until { d.stored().size == 8 && session().archiveSessionId == null }
        // Extraction puts the archived messages back ahead of the others, restoring the original
        // order 1 to 8.
        assertEquals((1..8).map { "旧消息$it" }, d.stored().map { it.content })
    }

    @Test
    fun aSlashCommandRunsLocallyWithItsCardAndItsReplyCanBeDeleted() {
        d.open()
        d.send("/weather 北京")
        // An unknown command answers with the command list; its card reports the failed run.
        d.until { d.stored().size == 2 }
        // A locally run command stores its reply with source local_command instead of asking the
        // model.
        assertEquals("local_command", d.stored().last().source)
        assertTrue(d.stored().last().content.startsWith("未知命令：/weather"))
        // The card sits under the command, above the long reply; the list shows it once it has reloaded.
        d.until { runCatching { compose.onNode(hasScrollToIndexAction()).performScrollToNode(hasText("执行 /weather")) }.isSuccess }
        // Both the command and its reply carry a delete button; the first one shown goes.
        d.clickDesc(d.str(R.string.common_delete))
        // The delete icon opens a confirmation, and its button is the last node with the delete
        // text.
        compose.onAllNodesWithText(d.str(R.string.common_delete)).onLast().let(d::tap)
        // One of the two rows is removed, leaving a single stored message.
        d.until { d.stored().size == 1 }
    }
}
