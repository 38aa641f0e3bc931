/*
 * Drives the sessions tab of MainActivity through the Compose test rule and checks both what the
 * screen shows and what the repository stores. Tests click through the UI with small helpers
 * (clickDesc, rowAction, createSession, importFile). After each action they poll with waitFor,
 * which idles Compose on every try so the view model's work can finish. Stored rows are then read
 * back through ServiceContainer.unified with stored(). Toasts are read through ShadowToast, which
 * only exposes the latest one, so importFile resets it before each import.
 */
package com.selvoria.app.sessions

import android.app.Activity
import android.content.Intent
import android.net.Uri
import androidx.compose.ui.test.assertCountEquals
import androidx.compose.ui.test.hasAnyAncestor
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.isDialog
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onAllNodesWithContentDescription
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onFirst
import androidx.compose.ui.test.onLast
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTextClearance
import androidx.compose.ui.test.performTextInput
import androidx.test.espresso.Espresso
import com.selvoria.app.MainActivity
import com.selvoria.app.PendingShare
import com.selvoria.app.R
import com.selvoria.app.ServiceContainer
import com.selvoria.app.data.model.CharacterPreset
import com.selvoria.app.data.model.Session
import com.selvoria.app.data.repository.Resource
import com.selvoria.app.data.repository.createCharacter
import com.selvoria.app.data.repository.listMessages
import com.selvoria.app.data.repository.listSessions
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowToast
import java.io.File

/** The sessions list of the sessions tab, driven through MainActivity in local mode. */
@RunWith(RobolectricTestRunner::class)
// Wider than 320dp, a text field in a dialog never lets Compose idle on Robolectric (robolectric#8460).
@Config(qualifiers = "w320dp-h800dp")
class SessionsListTest {
    /**
     * Launches MainActivity before each test; its activity also resolves every expected string, so
     * texts match what the screen formats.
     */
    @get:Rule
    val compose = createAndroidComposeRule<MainActivity>()

    /**
     * ServiceContainer outlives each test, so its database is closed here after every test.
     */
    @After
    fun close() = ServiceContainer.localRepository.db.close()

    private fun str(id: Int, vararg args: Any) = compose.activity.getString(id, *args)
    /**
     * onNodeWithText must match exactly one node, so this fails the test if the text is missing or
     * appears more than once.
     */
    private fun clickText(text: String) = compose.onNodeWithText(text).performClick()
    // The pager's other pages may hold buttons of the same name; the sessions page comes first.
    private fun clickDesc(id: Int) = compose.onAllNodesWithContentDescription(str(id)).onFirst().performClick()
    /**
     * Unwraps a Resource.Success; any other Resource, or a Success whose data is null, fails the
     * test with the resource's toString as the message.
     */
    private fun <T> Resource<T>.ok(): T = (this as? Resource.Success)?.data ?: throw AssertionError("$this")
    /**
     * Blocks the test thread on the repository, so assertions see stored state rather than what
     * the list currently draws.
     */
    private fun stored(): List<Session> = runBlocking { ServiceContainer.unified.listSessions().ok() }
    /**
     * Null when no toast has been shown since the last reset; earlier toasts are hidden behind the
     * latest.
     */
    private fun toast(): String? = ShadowToast.getTextOfLatestToast()?.toString()

    /** waitUntil alone does not run the main looper on Robolectric, where the view model's work resumes. */
    private fun waitFor(condition: () -> Boolean) = compose.waitUntil(15_000) { compose.waitForIdle(); condition() }

    /** Opens the row menu of the only row and picks [item]. */
    private fun rowAction(item: Int) {
        // Takes the first more-button, so with several rows it acts on the top row, which is the
        // pinned one once a session is pinned.
        compose.onAllNodesWithContentDescription(str(R.string.sessions_more)).onFirst().performClick()
        clickText(str(item))
        // Lets the menu close and the click's effect be composed before the caller goes on.
        compose.waitForIdle()
    }

    /**
     * Opens the new-session dialog, picks the mode by its label, types the name and, when a
     * character is given, picks it inside the dialog. An empty name types nothing, so the name
     * field stays blank.
     */
    private fun createSession(name: String, mode: Int, character: String? = null) {
        clickDesc(R.string.sessions_new)
        clickText(str(mode))
        compose.onNodeWithText(str(R.string.sessions_name_optional)).performTextInput(name)
        // The characters page beside it lists the character too.
        character?.let { compose.onNode(hasText(it) and hasAnyAncestor(isDialog())).performClick() }
        clickText(str(R.string.common_create))
        compose.waitForIdle()
    }

    /**
     * Takes one session through create, pin, favorite, the archive filters, rename, search and
     * delete, checking each step in storage, on screen or both.
     */
    @Test
    fun createPinArchiveRenameSearchAndDelete() {
        // Seeds the character through the repository rather than the UI; the refresh click follows
        // before the new-session dialog is opened.
        runBlocking {
            ServiceContainer.unified.createCharacter(ServiceContainer.gson.toJsonTree(CharacterPreset(name = "Alice"))).ok()
        }
        clickDesc(R.string.sessions_refresh)
        createSession("", R.string.sessions_mode_role, "Alice")
        // Creation finishes asynchronously; waiting for its toast keeps the repository read below
        // from racing it.
        waitFor { toast() == str(R.string.sessions_created_toast) }
        // An empty name takes the character's.
        val created = stored().single()
        // The role mode label is stored as session mode "character", and the blank name became
        // "Alice".
        assertEquals(listOf("Alice", "character"), listOf(created.displayName, created.sessionMode))
        // A new session's row reports a message count of 0.
        compose.onNodeWithText(str(R.string.sessions_msg_count, 0)).assertExists()

        rowAction(R.string.sessions_pin)
        // Storage and toast are checked in the same poll, so both must hold at once.
        waitFor { stored().single().pinned == true && toast() == str(R.string.sessions_pinned_toast) }
        rowAction(R.string.sessions_favorite)
        // The favorite has no storage check; its badge appearing on screen is the signal.
        waitFor { compose.onAllNodesWithText(str(R.string.sessions_favorited_badge)).fetchSemanticsNodes().isNotEmpty() }

        rowAction(R.string.sessions_archive)
        // The archived filter counts it (after the list's reload); the unarchived one shows the filter-empty state.
        waitFor { stored().single().archived == true && compose.onAllNodesWithText("${str(R.string.sessions_filter_unarchived)} 0").fetchSemanticsNodes().isNotEmpty() }
        // Filter chips carry their count in the label, e.g. the unarchived chip reads its label
        // plus " 0" once the only session is archived.
        clickText("${str(R.string.sessions_filter_unarchived)} 0")
        compose.onNodeWithText(str(R.string.sessions_filter_empty)).assertExists()
        // The archived chip counts 1; selecting it brings the archived row back, so its menu
        // offers unarchive.
        clickText("${str(R.string.sessions_filter_archived)} 1")
        rowAction(R.string.sessions_unarchive)
        waitFor { stored().single().archived == false }
        // After unarchiving, the all chip counts 1; selecting it leaves the list unfiltered for
        // the later steps.
        clickText("${str(R.string.sessions_filter_all)} 1")

        rowAction(R.string.sessions_rename_menu)
        // The field is matched by its set-text action inside the dialog, so other text fields on
        // screen are not hit.
        compose.onNode(hasSetTextAction() and hasAnyAncestor(isDialog())).performTextClearance()
        clickText(str(R.string.common_confirm))
        // Confirming an empty name shows an error and leaves the dialog open for the next input.
        compose.onNodeWithText(str(R.string.sessions_name_empty_error)).assertExists()
        compose.onNode(hasSetTextAction() and hasAnyAncestor(isDialog())).performTextInput("Bob")
        clickText(str(R.string.common_confirm))
        waitFor { stored().single().displayName == "Bob" }

        // A second session in agent mode with no character, giving the ordering and search checks
        // two rows.
        createSession("Zed", R.string.sessions_mode_agent)
        // Compared after sorting, so the order stored() returns does not matter.
        waitFor { stored().mapNotNull { it.displayName }.sorted() == listOf("Bob", "Zed") }
        // The pinned session comes first.
        compose.onAllNodesWithText(str(R.string.sessions_pinned_badge)).assertCountEquals(1)

        clickText(str(R.string.sessions_search_hint))
        // Tapping the search hint opens the search field, which is the last text field in the
        // tree.
        compose.onAllNodes(hasSetTextAction()).onLast().performTextInput("ze")
        // The lowercase query "ze" matches "Zed", so matching ignores case; one result, and Bob is
        // not shown at all.
        compose.onNodeWithText(str(R.string.sessions_results_count, 1)).assertExists()
        compose.onAllNodesWithText("Bob").assertCountEquals(0)
        // Clearing the query keeps search open, now counting both sessions as results.
        compose.onNodeWithContentDescription(str(R.string.sessions_clear_input)).performClick()
        compose.onNodeWithText(str(R.string.sessions_results_count, 2)).assertExists()
        // Back leaves search, after which no results count is shown.
        Espresso.pressBack()
        compose.waitForIdle()
        compose.onAllNodesWithText(str(R.string.sessions_results_count, 2)).assertCountEquals(0)

        // Delete Bob (first row: pinned).
        rowAction(R.string.common_delete)
        // The confirmation names the session about to be deleted.
        compose.onNodeWithText(str(R.string.sessions_delete_confirm, "Bob")).assertExists()
        // More than one node carries the delete label here, so the first match is clicked.
        compose.onAllNodesWithText(str(R.string.common_delete)).onFirst().performClick()
        // Only Zed is left in storage, and the deletion toast is the latest.
        waitFor { stored().map { it.displayName } == listOf("Zed") && toast() == str(R.string.sessions_deleted_toast) }
    }

    /** Picks [file] as the result of the import button's file chooser. */
    private fun importFile(file: File) {
        // Cleared so the wait below can only end on a toast raised by this import.
        ShadowToast.reset()
        clickDesc(R.string.sessions_import)
        val shadow = shadowOf(compose.activity)
        // The import click started a chooser for a result; Robolectric records the request instead
        // of showing it, and the test answers it with a file URI.
        val request = shadow.peekNextStartedActivityForResult()
        shadow.receiveResult(request.intent, Activity.RESULT_OK, Intent().setData(Uri.fromFile(file)))
        // Any toast ends the wait, so success, partial and error outcomes are all caught; the
        // caller then compares the text.
        waitFor { toast() != null }
        compose.waitForIdle()
    }

    /**
     * One array mixes a full entry, a bare session and an entry without any session, to check that
     * valid entries are kept and the bad one is counted.
     */
    @Test
    fun importsTwoSessionsAndReportsTheMalformedOne() {
        val dir = compose.activity.cacheDir
        // Entry one nests a session and its messages, entry two is a bare session object, and
        // entry three has only an empty message list.
        val good = File(dir, "sessions.json").apply {
            writeText(
                """[{"session":{"display_name":"导入甲","session_mode":"agent","favorite":true},
                    "messages":[{"role":"user","content":"你好"},{"role":"assistant","content":"你好呀"}]},
                   {"display_name":"导入乙"},
                   {"messages":[]}]""",
            )
        }
        importFile(good)
        // Two entries imported and one rejected, so the partial message is formatted with 2 and 1.
        assertEquals(str(R.string.sessions_import_partial, 2, 1), toast())
        val sessions = stored().associateBy { it.displayName }
        assertEquals(setOf("导入甲", "导入乙"), sessions.keys)
        // The favorite flag of the nested session object is kept.
        assertEquals(true, sessions.getValue("导入甲").favorite)
        val messages = runBlocking { ServiceContainer.unified.listMessages(sessions.getValue("导入甲").id).ok() }
        // The imported messages keep the order they have in the file.
        assertEquals(listOf("你好", "你好呀"), messages.map { it.content })
        compose.onNodeWithText("导入乙").assertExists()

        // Malformed JSON reports an invalid format.
        importFile(File(dir, "broken.json").apply { writeText("{not json") })
        assertEquals(str(R.string.sessions_import_invalid_format), toast())
        // An empty array reports that there was nothing to import.
        importFile(File(dir, "empty.json").apply { writeText("[]") })
        assertEquals(str(R.string.sessions_import_empty), toast())
        // Neither failed import added a session.
        assertEquals(2, stored().size)
    }

    /**
     * A share left pending in ServiceContainer makes the app ask which session should receive it.
     */
    @Test
    fun pendingShareIsImportedIntoThePickedSession() {
        createSession("Zed", R.string.sessions_mode_agent)
        ServiceContainer.setPendingShare(PendingShare(text = "分享的文字"))
        compose.waitForIdle()
        compose.onNodeWithText(str(R.string.share_choose_session)).assertExists()
        // Picked inside the dialog, because the list behind it also shows Zed.
        compose.onNode(hasText("Zed") and hasAnyAncestor(isDialog())).performClick()
        waitFor { toast() == str(R.string.share_imported) }
        val id = stored().single().id
        assertEquals(listOf("分享的文字"), runBlocking { ServiceContainer.unified.listMessages(id).ok() }.map { it.content })
        // Once imported, the pending share is cleared, so it is not offered again.
        assertEquals(null, ServiceContainer.pendingShare.value)
    }
}
