package com.selvoria.app.chat

import androidx.activity.ComponentActivity
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.junit4.AndroidComposeTestRule
import androidx.compose.ui.test.onAllNodesWithContentDescription
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTextInput
import androidx.test.ext.junit.rules.ActivityScenarioRule
import com.selvoria.app.ServiceContainer
import com.selvoria.app.ai.AiFixture
import kotlinx.coroutines.runBlocking

/** The chat screen in the app: a model row on the stand-in, a session, and the screen opened through the deep link. */
class ChatDriver<A : ComponentActivity>(val compose: AndroidComposeTestRule<ActivityScenarioRule<A>, A>, val f: AiFixture = AiFixture()) {
    fun str(id: Int, vararg args: Any) = compose.activity.getString(id, *args)

    /** A chat model and a session of [mode], then the chat opened as the sessions tab would open it. */
    fun open(sid: String = "s1", mode: String = "character") {
        runBlocking {
            f.model("m1", "stub-chat", reasoning = true)
            f.character("c1", "阿澄")
            f.session(sid, mode, characterId = "c1")
        }
        ServiceContainer.setPendingSessionId(sid)
        compose.waitForIdle()
    }

    fun has(text: String, substring: Boolean = false) = compose.onAllNodesWithText(text, substring).fetchSemanticsNodes().isNotEmpty()

    fun waitFor(text: String, substring: Boolean = false, ms: Long = 15_000) = compose.waitUntil(ms) { has(text, substring) }

    fun waitGone(text: String, substring: Boolean = false) = compose.waitUntil(15_000) { !has(text, substring) }

    fun click(text: String, substring: Boolean = false) = compose.onNodeWithText(text, substring).performClick()

    fun clickDesc(desc: String) = compose.onAllNodesWithContentDescription(desc)[0].performClick()

    fun type(text: String) = compose.onNode(hasSetTextAction()).performTextInput(text)

    /** Types [text] in the composer and presses send. */
    fun send(text: String) {
        type(text)
        compose.onNodeWithContentDescription("发送").performClick()
    }

    fun stored(sid: String = "s1") = runBlocking { f.repo.messageDao.listBySession(sid) }

    fun close() = f.close()
}
