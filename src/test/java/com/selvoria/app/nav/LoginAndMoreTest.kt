/*
 * Drives MainActivity through its bottom navigation, the More page, logout and the login screen.
 * The tests check both what is shown and the state kept in ServiceContainer's preferences and
 * login flow. Texts are found through string resources via str and click, so the checks follow the
 * app's own wording. logOut is the shared entry point: each login test starts from the local-mode
 * first screen, goes to More, taps logout, and waits for the login button. Only the server test
 * starts a BackendServer, and it keeps the server in backend so the after-hook can close it along
 * with the database.
 */
package com.selvoria.app.nav

import androidx.compose.ui.graphics.Color
import androidx.compose.ui.semantics.SemanticsActions
import androidx.compose.ui.test.assertCountEquals
import androidx.compose.ui.test.hasClickAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onLast
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import androidx.compose.ui.test.performSemanticsAction
import androidx.compose.ui.test.performTextClearance
import androidx.compose.ui.test.performTextInput
import androidx.compose.ui.text.TextLayoutResult
import androidx.test.espresso.Espresso
import com.selvoria.app.MainActivity
import com.selvoria.app.R
import com.selvoria.app.ServiceContainer
import com.selvoria.app.data.local.AppMode
import com.selvoria.stubs.BackendServer
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** The More page, logging out and the login screen, driven through MainActivity. */
@RunWith(RobolectricTestRunner::class)
class LoginAndMoreTest {
    @get:Rule
    val compose = createAndroidComposeRule<MainActivity>()
    /**
     * Null unless a test starts a server, and the after-hook closes it only in that case.
     */
    private var backend: BackendServer? = null

    @After
    fun close() {
        backend?.close()
        ServiceContainer.localRepository.db.close()
    }

    private fun str(id: Int) = compose.activity.getString(id)
    /**
     * onNodeWithText fails unless the text matches exactly one node, so every clicked label must
     * be unique on screen.
     */
    private fun click(id: Int) = compose.onNodeWithText(str(id)).performClick()

    /** The colour that a text is drawn in, from its laid-out style. */
    private fun textColor(id: Int): Color = mutableListOf<TextLayoutResult>().also { layouts ->
        compose.onNodeWithText(str(id)).performSemanticsAction(SemanticsActions.GetTextLayoutResult) { it(layouts) }
    }.single().layoutInput.style.color

    /** From the first screen (local mode): the More tab, then its logout button. */
    private fun logOut() {
        click(R.string.nav_more)
        compose.onNodeWithText(str(R.string.more_settings)).assertExists()
        click(R.string.more_logout)
        // Lets the logout's recomposition finish before the login button is looked up.
        compose.waitForIdle()
        compose.onNodeWithText(str(R.string.login_button)).assertExists()
    }

    @Test
    fun bottomTabsOpenTheirPages() {
        // The sessions search field marks the sessions page, which is the first screen in local
        // mode.
        compose.onNodeWithText(str(R.string.sessions_search_hint)).assertExists()
        click(R.string.nav_more)
        compose.onNodeWithText(str(R.string.more_settings)).assertExists()
        // The two pages without a Scaffold take the theme's content colour, not the default black.
        assertTrue(listOf(R.string.tokens_title, R.string.more_settings).none { textColor(it) == Color.Black })
        // A More entry opens its screen, and back returns to the More page.
        click(R.string.more_settings)
        // The system-settings entry marks the settings screen opened from More.
        compose.onNodeWithText(str(R.string.settings_system_settings)).assertExists()
        // System back from the settings screen.
        Espresso.pressBack()
        compose.onNodeWithText(str(R.string.more_settings)).assertExists()
        // The tab, drawn last over the pages, not a page's control of the same text.
        compose.onAllNodes(hasText(str(R.string.nav_sessions)) and hasClickAction()).onLast().performClick()
        compose.onNodeWithText(str(R.string.sessions_search_hint)).assertExists()
    }

    @Test
    fun logoutShowsLoginAndLocalModeEntersTheApp() {
        logOut()
        // The login gate hides the bottom bar.
        compose.onAllNodesWithText(str(R.string.nav_more)).assertCountEquals(0)
        // Local mode needs no server: the app opens on the sessions page, and the stored mode
        // becomes LOCAL.
        click(R.string.login_use_local_mode)
        compose.waitForIdle()
        compose.onNodeWithText(str(R.string.sessions_search_hint)).assertExists()
        assertEquals(AppMode.LOCAL, ServiceContainer.prefs.appMode.value)
    }

    @Test
    fun emptyFieldShowsRequiredFieldsMessage() {
        logOut()
        // Only the address is filled in; the username and password stay empty.
        compose.onNodeWithText(str(R.string.login_server_address)).performTextInput("http://127.0.0.1:1")
        click(R.string.login_button)
        compose.onNodeWithText(str(R.string.login_required_fields)).assertExists()
        // Nothing was sent: still logged out, still on the login screen.
        assertEquals(false, ServiceContainer.loginStateFlow.value)
    }

    @Test
    fun loginAgainstTheServerAndForgetTheAccount() {
        // Port 0 lets the server pick a free port, which port() reads back; the server holds the
        // single account alice with password secret.
        val server = BackendServer(0, mapOf("alice" to "secret")).also { backend = it }
        logOut()
        compose.onNodeWithText(str(R.string.login_server_address)).performTextInput("http://127.0.0.1:${server.port()}")
        compose.onNodeWithText(str(R.string.login_username)).performTextInput("alice")
        compose.onNodeWithText(str(R.string.login_password)).performTextInput("wrong")
        click(R.string.login_button)
        // The wrong password produces an error text, matched as a substring because the message
        // may carry more text around it.
        compose.waitUntil(15_000) { compose.onAllNodesWithText("用户名或密码错误", substring = true).fetchSemanticsNodes().isNotEmpty() }
        // A rejected login leaves the login flow false.
        assertEquals(false, ServiceContainer.loginStateFlow.value)

        // Shown in clear once toggled, then replaced.
        compose.onNodeWithContentDescription(str(R.string.login_show_password)).performClick()
        // Once the password is shown in clear, the field's text can be found as wrong, so it can
        // be cleared by its content.
        compose.onNodeWithText("wrong").performTextClearance()
        // When emptied, the field shows its label again, and that label is how it is found for the
        // new input.
        compose.onNodeWithText(str(R.string.login_password)).performTextInput("secret")
        click(R.string.login_button)
        // Success is read from the login flow, and the UI is then allowed to settle before the
        // sessions page is checked.
        compose.waitUntil(15_000) { ServiceContainer.loginStateFlow.value }
        compose.waitForIdle()
        compose.onNodeWithText(str(R.string.sessions_search_hint)).assertExists()
        assertEquals(AppMode.SERVER, ServiceContainer.prefs.appMode.value)
        // A successful server login stores a token.
        assertNotNull(ServiceContainer.prefs.token)

        // Logged out again, the account is remembered; deleting the record forgets it.
        click(R.string.nav_more)
        click(R.string.more_logout)
        compose.waitForIdle()
        // After logging out again, the login screen lists the remembered account under its history
        // heading.
        compose.onNodeWithText(str(R.string.login_history_accounts)).assertExists()
        // Scrolled into view before the tap, because the record can sit below the form.
        compose.onNodeWithContentDescription(str(R.string.login_delete_record)).performScrollTo().performClick()
        compose.onAllNodesWithText(str(R.string.login_history_accounts)).assertCountEquals(0)
        // The delete empties the stored login records, not just the visible row.
        assertEquals(emptyList<Pair<String, String>>(), ServiceContainer.prefs.loginRecords())
    }
}
