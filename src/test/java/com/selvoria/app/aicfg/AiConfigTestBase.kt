/*
 * Shared setup for UI tests of the AI config screens: each test launches MainActivity together
 * with a stub model server and the app-wide local repository, and close shuts both. Helpers read
 * strings from the running activity, run suspend repository calls on the test thread, and poll
 * conditions while letting the main looper run. Others scroll the one vertical list to a row and
 * navigate from the More tab into the AI config center. seed writes model rows pointing at the
 * stub server.
 */
package com.selvoria.app.aicfg

import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.test.SemanticsMatcher
import androidx.compose.ui.test.hasScrollToNodeAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.performScrollToNode
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import com.selvoria.app.MainActivity
import com.selvoria.app.R
import com.selvoria.app.ServiceContainer
import com.selvoria.app.data.local.LocalRepository
import com.selvoria.app.data.local.db.LocalAiModelEntity
import com.selvoria.stubs.ModelServer
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Rule
import org.robolectric.annotation.Config

/**
 * The app with the model stand-in, on a tall screen of the default width (a wider one makes a dialog
 * with a text field never idle: robolectric/robolectric#8460); rows below the fold are scrolled to.
 */
@Config(qualifiers = "h1600dp")
abstract class AiConfigTestBase {
    @get:Rule
    val compose = createAndroidComposeRule<MainActivity>()
    /**
     * Every seeded model uses this server's base URL, so all model traffic in a test reaches it.
     */
    val server = ModelServer(0)
    /**
     * A getter, not a stored value, so each access sees whatever repository ServiceContainer holds
     * at that moment.
     */
    val repo: LocalRepository get() = ServiceContainer.localRepository

    @After
    open fun close() {
        server.close()
        repo.db.close()
    }

    fun str(id: Int, vararg args: Any): String = compose.activity.getString(id, *args)

    /**
     * Runs the block with runBlocking on the test thread and the repository as receiver, so blocks
     * call its DAOs directly.
     */
    fun <T> db(block: suspend LocalRepository.() -> T): T = runBlocking { repo.block() }

    /** Idles the main looper between checks, so the view models' coroutines go on while a condition waits on a store. */
    fun waitFor(condition: () -> Boolean) = compose.waitUntil(15_000) {
        // waitUntil gives up after 15 seconds and fails the test; each check first lets pending UI
        // work finish.
        compose.waitForIdle()
        condition()
    }

    /** Waits until some node shows [text] (lists load after the screen opens). */
    fun waitForText(text: String, substring: Boolean = false) =
        waitFor { compose.onAllNodesWithText(text, substring = substring).fetchSemanticsNodes().isNotEmpty() }

    /** Scrolls the screen's list until a row matching [matcher] is composed (once the page that was left is gone). */
    fun scrollTo(matcher: SemanticsMatcher) {
        // The list is the node that can scroll to a child and has a vertical scroll range, which
        // leaves out horizontal rows.
        val list = hasScrollToNodeAction() and SemanticsMatcher.keyIsDefined(SemanticsProperties.VerticalScrollAxisRange)
        // During a navigation transition the page being left may still be composed, so the wait
        // holds until exactly one such list exists and onNode matches only it.
        waitFor { compose.onAllNodes(list).fetchSemanticsNodes().size == 1 }
        compose.onNode(list).performScrollToNode(matcher)
    }

    /** More tab → AI config center → the entry titled [entry]. */
    fun openFromCenter(entry: Int) {
        compose.onNodeWithText(str(R.string.nav_more)).performClick()
        compose.onNodeWithText(str(R.string.more_ai_config_center)).performClick()
        compose.waitForIdle()
        openEntry(entry)
    }

    /** On the center: the entry titled [entry]. */
    fun openEntry(entry: Int) {
        scrollTo(hasText(str(entry)))
        compose.onNodeWithText(str(entry)).performClick()
        compose.waitForIdle()
    }

    /**
     * Unlike AiFixture.model, seed stores rows inactive by default; createdAt again carries the
     * priority as its seconds digit.
     */
    fun seed(id: String, model: String, purpose: String = "chat", priority: Int = 0, active: Boolean = false) = db {
        LocalAiModelEntity(
            id = id, name = "模型$id", protocol = "openai", baseUrl = server.baseUrl(), model = model, purpose = purpose,
            priority = priority, active = active, createdAt = "2025-01-01T00:00:0${priority}Z",
        ).also { aiModelDao.upsert(it) }
    }
}
