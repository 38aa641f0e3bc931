/*
 * Exercises the session detail page, opened from the sessions list in local mode. Sessions are
 * created through ServiceContainer.unified, the list is refreshed, and the row's menu opens the
 * detail page. Results are then read back from the repository, toasts, exported files and
 * WorkManager. Every wait goes through waitFor, which idles Compose before each check. awaitLoaded
 * must pass before any editing, because the page shows defaults until its read arrives. The fixed
 * small screen means lower fields need scrolling, which field and the performScrollTo calls
 * handle.
 */
package com.selvoria.app.sessions

import androidx.compose.ui.test.hasAnyAncestor
import androidx.compose.ui.test.hasContentDescription
import androidx.compose.ui.test.hasScrollAction
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onAllNodesWithContentDescription
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onFirst
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import androidx.compose.ui.test.performTextClearance
import androidx.compose.ui.test.performTextInput
import androidx.work.WorkInfo
import androidx.work.WorkManager
import com.google.gson.JsonParser
import com.selvoria.app.MainActivity
import com.selvoria.app.R
import com.selvoria.app.ServiceContainer
import com.selvoria.app.data.model.CreateSessionRequest
import com.selvoria.app.data.model.Message
import com.selvoria.app.data.model.Session
import com.selvoria.app.data.repository.Resource
import com.selvoria.app.data.repository.appendMessage
import com.selvoria.app.data.repository.createSession
import com.selvoria.app.data.repository.getSession
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowToast
import java.io.File

/** The session detail page, opened from the sessions list through MainActivity in local mode. */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w320dp-h800dp")
class SessionDetailTest {
    @get:Rule
    val compose = createAndroidComposeRule<MainActivity>()

    /**
     * Runs after every test and closes the local repository's database.
     */
    @After
    fun close() = ServiceContainer.localRepository.db.close()

    private fun str(id: Int, vararg args: Any) = compose.activity.getString(id, *args)
    /**
     * Returns the data of a success, or fails the test with the resource's own text.
     */
    private fun <T> Resource<T>.ok(): T = (this as? Resource.Success)?.data ?: throw AssertionError("$this")
    /**
     * Robolectric keeps the latest toast, and its text is how saving and exporting report their
     * results.
     */
    private fun toast(): String? = ShadowToast.getTextOfLatestToast()?.toString()
    /**
     * Idles Compose inside every poll, so each check sees settled UI; the 20-second limit covers
     * the slower loads.
     */
    private fun waitFor(condition: () -> Boolean) = compose.waitUntil(20_000) { compose.waitForIdle(); condition() }
    /**
     * True when at least one node carries exactly this text.
     */
    private fun shown(text: String) = compose.onAllNodesWithText(text).fetchSemanticsNodes().isNotEmpty()

    /** Written once the list's first read (no sessions) is in: landing later, that read would empty the list. */
    private fun newSession(name: String): Session {
        waitFor { shown(str(R.string.sessions_empty)) }
        return runBlocking { ServiceContainer.unified.createSession(CreateSessionRequest(name, "character", null, null)).ok() }
    }

    /** Opens the detail page of the only row of the refreshed sessions list, after [beforeOpen]. */
    private fun openDetail(name: String, beforeOpen: () -> Unit = {}) {
        // The refresh makes the list read the session that was written after its first load.
        compose.onAllNodesWithContentDescription(str(R.string.sessions_refresh)).onFirst().performClick()
        waitFor { shown(name) }
        // Runs while the row is listed but before the detail page is opened.
        beforeOpen()
        // The first row's menu, and each test has only one session.
        compose.onAllNodesWithContentDescription(str(R.string.sessions_more)).onFirst().performClick()
        waitFor { shown(str(R.string.sessions_detail_title)) }
        compose.onNodeWithText(str(R.string.sessions_detail_title)).performClick()
    }

    /** Waits for the detail page to read the session into its name field: it shows its defaults until then. */
    private fun awaitLoaded(name: String) =
        waitFor { compose.onAllNodes(hasSetTextAction() and hasText(name)).fetchSemanticsNodes().isNotEmpty() }

    /**
     * index picks among editors that share a label, counted in tree order, and the chosen editor
     * is scrolled into view before use.
     */
    private fun field(label: String, index: Int) = compose.onAllNodesWithText(label)[index].apply { performScrollTo() }

    @Test
    fun editsNameAndCustomPromptsAndSaves() {
        val id = newSession("Alpha").id
        openDetail("Alpha")
        awaitLoaded("Alpha")
        // The name field is found by its label text.
        compose.onNodeWithText(str(R.string.sessions_detail_name)).apply { performTextClearance(); performTextInput("Beta") }

        compose.onNodeWithText(str(R.string.sessions_detail_no_custom_prompts)).performScrollTo()
        // Two empty prompt editors, which the code below addresses as indices 0 and 1.
        repeat(2) { compose.onNodeWithContentDescription(str(R.string.common_add)).performClick() }
        val title = str(R.string.sessions_detail_title_field)
        val content = str(R.string.sessions_detail_content_field)
        field(title, 0).performTextInput("甲")
        field(content, 0).performTextInput("第一段")
        field(title, 1).performTextInput("乙")
        field(content, 1).performTextInput("第二段")
        // Clearing and retyping checks that an edit replaces the text rather than adding to it.
        field(content, 1).apply { performTextClearance(); performTextInput("第二段改") }
        // The first editor's delete button (the top bar's is outside the scrolling page).
        compose.onAllNodes(hasContentDescription(str(R.string.common_delete)) and hasAnyAncestor(hasScrollAction()))[0].performClick()
        // Save in the top bar.
        compose.onNodeWithContentDescription(str(R.string.common_save)).performClick()
        waitFor { toast() == str(R.string.sessions_detail_saved_toast) }

        val stored = runBlocking { ServiceContainer.unified.getSession(id).ok() }
        assertEquals("Beta", stored.displayName)
        // Only 乙's editor survives the delete, and it is stored at order 0; JSON trees compare by
        // structure, not by text.
        assertEquals(JsonParser.parseString("""[{"order":0,"title":"乙","content":"第二段改"}]"""), stored.customPrompts)
        // Saving goes back to the list.
        waitFor { !shown(str(R.string.sessions_detail_custom_prompts)) }
    }

    @Test
    fun failedLoadOffersRetryAndExportWritesTheMessages() {
        val id = newSession("Gamma").id
        val dao = ServiceContainer.localRepository.sessionDao
        // Kept so the session can be put back after it is deleted.
        val row = runBlocking { dao.getById(id)!! }
        // The list still shows the row after the session is gone: its detail fails to load.
        openDetail("Gamma") { runBlocking { dao.deleteById(id) } }
        // The detail read fails, and the page offers retry.
        waitFor { shown(str(R.string.common_retry)) }
        // Back with a message (the delete took the old ones with it).
        runBlocking { dao.upsert(row); ServiceContainer.unified.appendMessage(id, Message(role = "user", content = "你好")).ok() }
        compose.onNodeWithText(str(R.string.common_retry)).performClick()
        // Retry now finds the session.
        awaitLoaded("Gamma")

        compose.onNodeWithContentDescription(str(R.string.sessions_detail_export)).performClick()
        // The export target sits under the app's external files directory and is named after the
        // session id.
        val file = File(compose.activity.getExternalFilesDir(null), "exports/session_$id.json")
        // The success toast carries the file's absolute path.
        waitFor { toast() == str(R.string.sessions_detail_export_success, file.absolutePath) }
        val json = JsonParser.parseString(file.readText()).asJsonObject
        assertEquals("Gamma", json.getAsJsonObject("session").get("display_name").asString)
        assertEquals("你好", json.getAsJsonArray("messages")[0].asJsonObject.get("content").asString)
    }

    @Test
    fun proactiveChatIsScheduledOnSaveAndCancelledWhenSwitchedOff() {
        val id = newSession("Delta").id
        // Blocks on WorkManager's future to get the states of this session's unique proactive
        // work.
        val runs = { WorkManager.getInstance(compose.activity).getWorkInfosForUniqueWork("proactive_$id").get().map { it.state } }
        openDetail("Delta")
        awaitLoaded("Delta")
        // Tapping the off label switches proactive chat on.
        compose.onNodeWithText(str(R.string.sessions_detail_proactive_off)).performScrollTo().performClick()
        // Picks the 5-minute duration.
        compose.onNodeWithText(str(R.string.sessions_detail_duration_5m)).performScrollTo().performClick()
        compose.onNodeWithContentDescription(str(R.string.common_save)).performClick()
        waitFor { toast() == str(R.string.sessions_detail_saved_toast) }
        // Saving schedules exactly one enqueued run.
        assertEquals(listOf(WorkInfo.State.ENQUEUED), runs())

        openDetail("Delta")
        awaitLoaded("Delta")
        // Tapping the on label switches proactive chat back off.
        compose.onNodeWithText(str(R.string.sessions_detail_proactive_on)).performScrollTo().performClick()
        compose.onNodeWithContentDescription(str(R.string.common_save)).performClick()
        // Saving now cancels the same unique work.
        waitFor { runs() == listOf(WorkInfo.State.CANCELLED) }
    }
}
