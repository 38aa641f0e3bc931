/*
 * Exercises multi-select, favorite collections, deletion, search and the jumps to a message on a
 * chat that holds twenty stored messages. openWithMessages writes the rows straight into the
 * unified store and then sets the pending session again, so the open screen reloads them. The
 * tests then work through the panel and its dialogs and check the results on screen or in the
 * fixture's DAOs. The panel may already be expanded, so openPanel clicks its toggle only when that
 * toggle is present.
 */
package com.selvoria.app.chat

import androidx.compose.ui.test.assertIsDisplayed
import androidx.compose.ui.test.hasAnyAncestor
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.isDialog
import androidx.compose.ui.test.onAllNodesWithContentDescription
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.longClick
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onLast
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTextInput
import androidx.compose.ui.test.performTouchInput
import com.selvoria.app.MainActivity
import com.selvoria.app.R
import com.selvoria.app.ServiceContainer
import com.selvoria.app.data.model.Message
import com.selvoria.app.data.repository.appendMessage
import kotlinx.coroutines.runBlocking
import androidx.compose.ui.test.ExperimentalTestApi
import kotlinx.coroutines.test.StandardTestDispatcher
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@OptIn(ExperimentalTestApi::class)
/** Working with the stored messages of a chat: multi-select, favorites, search and "my messages". */
@RunWith(RobolectricTestRunner::class)
class ChatMessagesTest {
    // Effects run on a standard test dispatcher, as on the main thread of a device: the default unconfined
    // one resumes a coroutine of the screen on the IO thread that ends a call, where it cannot toast.
    @get:Rule
    val compose = createAndroidComposeRule<MainActivity>(effectContext = StandardTestDispatcher())
    private val d = ChatDriver(compose)

    @After
    fun close() = d.close()

    /** A chat with 20 stored messages, "第1条" … "第20条", users on odd turns. */
    private fun openWithMessages() {
        d.open()
        // The messages are appended after d.open, so session s1 already exists. Timestamps grow by
        // one second per message, which keeps them in order: message 3 is stamped
        // 1_700_000_003_000.
        runBlocking {
            (1..20).forEach { i ->
                ServiceContainer.unified.appendMessage("s1", Message(role = if (i % 2 == 1) "user" else "assistant", content = "第${i}条消息", timestamp = 1_700_000_000_000 + i * 1000L))
            }
        }
        // Reopen so that the screen reads them.
        ServiceContainer.setPendingSessionId("s1")
        // Lets the reload posted by the pending session run before the wait starts.
        compose.waitForIdle()
        // The last message showing means the whole batch was read.
        d.waitFor("第20条消息")
    }

    private fun openPanel() {
        if (compose.onAllNodesWithContentDescription("展开面板").fetchSemanticsNodes().isNotEmpty()) d.clickDesc("展开面板")
    }

    /**
     * Limits a text match to dialogs, so a message shown in a dialog is not confused with the same
     * text in the list behind it.
     */
    private fun inDialog(text: String) = compose.onNode(hasText(text) and hasAnyAncestor(isDialog()))

    @Test
    fun selectedMessagesAreSavedAsAFavoriteCollectionThenBrowsedAndDeleted() {
        openWithMessages()
        // The long press starts selection with message 20 already selected; clicking 19 adds it,
        // so the count reads 2.
        compose.onNodeWithText("第20条消息").performTouchInput { longClick() }
        d.click("第19条消息")
        d.waitFor(d.str(R.string.chat_selected_count, 2))
        d.clickDesc(d.str(R.string.chat_add_to_favorites))
        // The collection's name goes into the dialog's field; the composer's field lies outside
        // the dialog and is skipped.
        compose.onNode(hasSetTextAction() and hasAnyAncestor(isDialog())).performTextInput("重要的两句")
        // The toolbar action and the dialog's confirm button share this text; onLast picks the
        // dialog's button.
        compose.onAllNodesWithText(d.str(R.string.chat_add_to_favorites)).onLast().let(d::tap)
        d.waitFor(d.str(R.string.chat_added_to_favorites))
        // Selection mode ends once the collection has been saved.
        d.waitGone(d.str(R.string.chat_selected_count, 2))

        openPanel()
        d.click(d.str(R.string.chat_favorites))
        d.waitFor("重要的两句")
        d.waitFor(d.str(R.string.chat_favorite_messages_count, 2))
        d.click("重要的两句")
        // Opening a collection lists its messages in a dialog, so the match is made inside it.
        inDialog("第19条消息").assertIsDisplayed()
        d.click(d.str(R.string.chat_back_to_favorites))
        // First the collection's delete icon, then the confirm button of the dialog it opens;
        // onLast picks the newest node each time.
        compose.onAllNodesWithContentDescription(d.str(R.string.common_delete)).onLast().let(d::tap)
        compose.onAllNodesWithText(d.str(R.string.common_delete)).onLast().let(d::tap)
        d.waitFor(d.str(R.string.chat_no_favorites_content))
        // Deleting the collection also removes its rows from the favorites table.
        assertEquals(0, runBlocking { d.f.repo.db.messageFavoriteDao().listBySession("s1") }.size)
    }

    @Test
    fun selectedMessagesAreDeleted() {
        openWithMessages()
        compose.onNodeWithText("第20条消息").performTouchInput { longClick() }
        // With 20 and 18 selected, deletion leaves 1 to 17 and 19, still in stored order.
        d.click("第18条消息")
        d.clickDesc(d.str(R.string.common_delete))
        d.waitGone("第20条消息")
        assertEquals((1..17).map { "第${it}条消息" } + "第19条消息", d.stored().map { it.content })
    }

    @Test
    fun searchAndMyMessagesJumpToTheMessage() {
        openWithMessages()
        openPanel()
        d.click(d.str(R.string.chat_search_conversation))
        compose.onNode(hasSetTextAction() and hasAnyAncestor(isDialog())).performTextInput("第3条")
        // Search results appear in the dialog as the query is typed, so the test polls for a match
        // inside it.
        d.until { compose.onAllNodes(hasText("第3条消息") and hasAnyAncestor(isDialog())).fetchSemanticsNodes().isNotEmpty() }
        d.tap(inDialog("第3条消息"))
        // assertIsDisplayed throws while the message is scrolled out of view; runCatching turns
        // that into false, so until keeps polling until the list has jumped to it.
        d.until { runCatching { compose.onNodeWithText("第3条消息").assertIsDisplayed() }.isSuccess }

        openPanel()
        d.click(d.str(R.string.chat_jump_to_latest))
        d.until { runCatching { compose.onNodeWithText("第20条消息").assertIsDisplayed() }.isSuccess }

        openPanel()
        d.click(d.str(R.string.chat_my_messages))
        d.waitFor(d.str(R.string.chat_my_messages_title))
        // Message 1 is on an odd turn, so it is a user message and is listed under "my messages".
        d.tap(inDialog("第1条消息"))
        d.until { runCatching { compose.onNodeWithText("第1条消息").assertIsDisplayed() }.isSuccess }
    }
}
