/*
 * ChatDriver wraps a compose rule and an AiFixture to give the chat tests one way to open a
 * session and act on its screen. open seeds a model, a character and a session, then sets the
 * pending session id that the app follows. Every wait goes through until, which idles the main
 * looper before each check and dumps the semantics tree on timeout. Clicks use the node's click
 * action rather than touch input, and stored reads the message rows for a session. close must run
 * after each test to release the fixture.
 */
package com.selvoria.app.chat

import androidx.activity.ComponentActivity
import androidx.compose.ui.semantics.SemanticsActions
import androidx.compose.ui.test.SemanticsNodeInteraction
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.performSemanticsAction
import androidx.compose.ui.test.isRoot
import androidx.compose.ui.test.printToString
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
    /**
     * Formats a string resource with args through the activity, so the test matches the text the
     * screen shows.
     */
    fun str(id: Int, vararg args: Any) = compose.activity.getString(id, *args)

    /** A chat model and a session of [mode], then the chat opened as the sessions tab would open it. */
    fun open(sid: String = "s1", mode: String = "character") {
        runBlocking {
            // The model, the character and a session of the given mode linked to c1 are written
            // before the chat opens.
            f.model("m1", "stub-chat", reasoning = true)
            f.character("c1", "阿澄")
            f.session(sid, mode, characterId = "c1")
        }
        // The app opens the pending session, as the sessions tab would.
        ServiceContainer.setPendingSessionId(sid)
        compose.waitForIdle()
    }

    fun has(text: String, substring: Boolean = false) = compose.onAllNodesWithText(text, substring).fetchSemanticsNodes().isNotEmpty()

    /**
     * Waits for [condition]; on a timeout the screen's semantics go to stdout with the failure. Each
     * check first lets the main looper run (Robolectric runs posted work only when idled).
     */
    fun until(ms: Long = 15_000, condition: () -> Boolean) = try {
        // Idling inside each check runs posted work before the condition is read; without it,
        // Robolectric would not advance the screen.
        compose.waitUntil(ms) { compose.waitForIdle(); condition() }
    } catch (e: Throwable) {
        // Prints the whole tree, with unlimited depth, and then rethrows, so the test still fails.
        println(compose.onAllNodes(isRoot()).printToString(Int.MAX_VALUE))
        throw e
    }

    fun waitFor(text: String, substring: Boolean = false, ms: Long = 15_000) = until(ms) { has(text, substring) }

    fun waitGone(text: String, substring: Boolean = false) = until { !has(text, substring) }

    /** Clicks through the node's click action: menus and dialogs may lie partly outside Robolectric's small screen. */
    fun tap(node: SemanticsNodeInteraction) = node.performSemanticsAction(SemanticsActions.OnClick)

    fun click(text: String, substring: Boolean = false) = tap(compose.onNodeWithText(text, substring))

    /** Waits for the control first: some (regenerate, ...) appear only once a reply has finished streaming. */
    fun clickDesc(desc: String): Unit {
        until { compose.onAllNodesWithContentDescription(desc).fetchSemanticsNodes().isNotEmpty() }
        // Takes the first match when several nodes share the description.
        tap(compose.onAllNodesWithContentDescription(desc)[0])
    }

    fun type(text: String) = compose.onNode(hasSetTextAction()).performTextInput(text)

    /** Types [text] in the composer and presses send. */
    fun send(text: String) {
        type(text)
        // "发送" is the send button's description; clickDesc waits until it appears.
        clickDesc("发送")
    }

    /**
     * Blocks on the DAO so tests can assert directly on stored rows.
     */
    fun stored(sid: String = "s1") = runBlocking { f.repo.messageDao.listBySession(sid) }

    fun close() = f.close()
}
