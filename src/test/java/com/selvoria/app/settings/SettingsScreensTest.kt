/*
 * Renders single settings screens inside MainActivity, since show() replaces the activity's
 * content with one screen in the app theme. The tests then click through it and check both the
 * screen and the stored preferences. They cover the run-mode switch, the app-lock gate, a WebDAV
 * connection failing on bad credentials, feature switches, API key create, view and delete, and
 * the font size chip. Where a value must really be written, it is read back through a fresh
 * PrefsManager rather than the shared one.
 */
package com.selvoria.app.settings

import androidx.activity.compose.setContent
import androidx.compose.runtime.Composable
import androidx.compose.ui.test.hasAnySibling
import androidx.compose.ui.test.assertIsNotEnabled
import androidx.compose.ui.test.assertIsOff
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.isToggleable
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onFirst
import androidx.compose.ui.test.onLast
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import androidx.compose.ui.test.performTextInput
import com.selvoria.app.MainActivity
import com.selvoria.app.R
import com.selvoria.app.ServiceContainer
import com.selvoria.app.data.local.AppMode
import com.selvoria.app.data.local.PrefsManager
import com.selvoria.app.data.model.WebDavConfig
import com.selvoria.app.ui.screens.extensions.ApiKeysScreen
import com.selvoria.app.ui.screens.settings.FeatureSwitchesScreen
import com.selvoria.app.ui.screens.settings.SettingsScreen
import com.selvoria.app.ui.screens.settings.StyleSettingsScreen
import com.selvoria.app.ui.screens.settings.WebDavBackupScreen
import com.selvoria.app.ui.theme.SelvoriaTheme
import com.selvoria.stubs.WebDavServer
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.rules.TemporaryFolder
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** Settings screens in the app's theme inside MainActivity, clicked as a user would. */
@RunWith(RobolectricTestRunner::class)
class SettingsScreensTest {
    /**
     * Launches MainActivity, whose content show() later replaces.
     */
    @get:Rule
    val compose = createAndroidComposeRule<MainActivity>()

    /**
     * Its root is the storage directory for the WebDAV test's server.
     */
    @get:Rule
    val tmp = TemporaryFolder()

    /**
     * ServiceContainer outlives each test, so its database is closed after every test.
     */
    @After
    fun close() = ServiceContainer.localRepository.db.close()

    private fun text(id: Int, vararg args: Any) = compose.activity.getString(id, *args)

    /** Puts [content] in place of the navigation graph (MainActivity's own ComposeView takes the new content). */
    private fun show(content: @Composable () -> Unit) {
        // setContent must run on the main thread, hence runOnUiThread.
        compose.runOnUiThread { compose.activity.setContent { SelvoriaTheme(content) } }
        compose.waitForIdle()
    }

    @Test
    fun runModeSwitchShowsEachModesRowsAndAppLockStaysOffWithoutAuthentication() {
        show { SettingsScreen(onLogout = {}, onNavigate = {}, onBack = {}) }
        // The local AI row is shown while the app is in local mode.
        compose.onNodeWithText(text(R.string.settings_local_ai_manage)).assertExists()
        // The first toggle on the screen is the run-mode switch.
        compose.onAllNodes(isToggleable()).onFirst().performClick()
        compose.waitForIdle()
        assertEquals(AppMode.SERVER, ServiceContainer.prefs.appMode.value)
        // Server mode without a token: logged out, so the navigation graph goes to the login page.
        assertEquals(false, ServiceContainer.loginStateFlow.value)
        // Server mode shows the server address row and drops the local AI row.
        compose.onNodeWithText(text(R.string.settings_server_address)).assertExists()
        compose.onNodeWithText(text(R.string.settings_local_ai_manage)).assertDoesNotExist()

        // Turning the app lock on first asks for authentication: the switch waits, the setting is unchanged.
        val lock = compose.onNode(isToggleable() and hasAnySibling(hasText(text(R.string.settings_app_lock), substring = false)))
        // Scrolled into view first, because the row sits lower in the list.
        lock.performScrollTo().performClick()
        compose.waitForIdle()
        // While authentication is pending, the switch is disabled and stays off.
        lock.assertIsNotEnabled().assertIsOff()
        assertEquals(false, ServiceContainer.prefs.appLockEnabled)
    }

    @Test
    fun wrongWebDavPasswordShowsTheConnectionError() = WebDavServer(0, tmp.root.toPath(), "u", "right").use { dav ->
        ServiceContainer.prefs.webDavConfig = WebDavConfig(url = dav.davUrl(), username = "u", password = "wrong")
        show { WebDavBackupScreen(onBack = {}) }
        compose.onNodeWithText(text(R.string.webdav_test_connection)).performScrollTo().performClick()
        // The expected error is formatted with "HTTP 401", the status for rejected credentials.
        val failed = text(R.string.webdav_connection_failed, "HTTP 401")
        // Matched as a substring of the shown text.
        compose.waitUntil(15_000) { compose.onAllNodesWithText(failed, substring = true).fetchSemanticsNodes().isNotEmpty() }
    }

    @Test
    fun featureSwitchIsStoredAndReadBack() {
        show { FeatureSwitchesScreen(onBack = {}) }
        // The switch starts out on.
        assertTrue(ServiceContainer.prefs.isFeatureEnabled("active_chat"))
        // The first toggle on the screen is the "active_chat" switch.
        compose.onAllNodes(isToggleable()).onFirst().performClick()
        compose.waitForIdle()
        // What the rest of the app reads: the switch through a fresh PrefsManager.
        assertEquals(false, PrefsManager(compose.activity).isFeatureEnabled("active_chat"))
        // The row's subtitle joins the key and the off label with " · ".
        compose.onNodeWithText("active_chat · " + text(R.string.feature_switch_off)).assertExists()
    }

    @Test
    fun apiKeyIsCreatedViewedAndDeleted() {
        show { ApiKeysScreen(onNavigateBack = {}) }
        // The list starts empty.
        compose.waitUntil(15_000) { compose.onAllNodesWithText(text(R.string.apikeys_empty_title)).fetchSemanticsNodes().isNotEmpty() }
        compose.onNodeWithContentDescription(text(R.string.apikeys_new_key)).performClick()
        // The first text field takes the key's name and the last takes the key itself.
        compose.onAllNodes(hasSetTextAction()).onFirst().performTextInput("测试 Key")
        compose.onAllNodes(hasSetTextAction()).onLast().performTextInput("sk-1234567890abcdef")
        compose.onNodeWithText(text(R.string.common_save)).performClick()
        // The list shows the name and the masked key.
        compose.waitUntil(15_000) { compose.onAllNodesWithText("sk-1…cdef").fetchSemanticsNodes().isNotEmpty() }
        compose.onNodeWithText("测试 Key").assertExists()

        // Viewing reveals the full key.
        compose.onNodeWithText(text(R.string.apikeys_view_key)).performClick()
        compose.waitUntil(15_000) { compose.onAllNodesWithText("sk-1234567890abcdef").fetchSemanticsNodes().isNotEmpty() }
        compose.onNodeWithText(text(R.string.common_close)).performClick()

        // The first delete opens a confirmation, whose button is the last node carrying the delete
        // label.
        compose.onNodeWithText(text(R.string.common_delete)).performClick()
        compose.onAllNodesWithText(text(R.string.common_delete)).onLast().performClick()
        compose.waitUntil(15_000) { compose.onAllNodesWithText(text(R.string.apikeys_empty_title)).fetchSemanticsNodes().isNotEmpty() }
        // Checked in the DAO, proving the deletion was persisted and not only hidden.
        assertTrue(runBlocking { ServiceContainer.localRepository.db.apiKeyDao().listAll() }.isEmpty())
    }

    @Test
    fun fontSizeChipIsKeptForTheTheme() {
        show { StyleSettingsScreen(onBack = {}) }
        // The large chip maps to font scale 1.15.
        compose.onNodeWithText(text(R.string.style_size_large)).performClick()
        compose.waitForIdle()
        assertEquals(1.15f, ServiceContainer.prefs.fontScale.value)
        // A fresh PrefsManager reads the same value, so the scale was persisted.
        assertEquals(1.15f, PrefsManager(compose.activity).fontScale.value)
    }
}
