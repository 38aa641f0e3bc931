/*
 * Launches MainActivity with the app lock preference already on and a session deep link in the
 * launch intent. It then checks that only the lock screen is composed and that the deep link stays
 * pending in ServiceContainer rather than being consumed. An empty compose rule lets the test
 * start the activity itself with that custom intent.
 */
package com.selvoria.app.settings

import android.content.Intent
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onNodeWithText
import androidx.test.core.app.ActivityScenario
import androidx.test.core.app.ApplicationProvider
import com.selvoria.app.MainActivity
import com.selvoria.app.R
import com.selvoria.app.ServiceContainer
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** With the app lock on, opening the app shows the lock screen and nothing behind it, not even a deep link. */
@RunWith(RobolectricTestRunner::class)
class AppLockTest {
    @get:Rule
    val compose = createEmptyComposeRule()

    @After
    fun close() {
        // ServiceContainer outlives the test: the deep link must not reach the next test's graph.
        ServiceContainer.setPendingSessionId(null)
        ServiceContainer.localRepository.db.close()
    }

    @Test
    fun appLockAsksBeforeTheAppOpens() {
        // Set before launch, so the very first composition already sees the lock.
        ServiceContainer.prefs.appLockEnabled = true
        val app = ApplicationProvider.getApplicationContext<android.app.Application>()
        // The deep link carries session id "s1" through EXTRA_SESSION_ID.
        val open = Intent(app, MainActivity::class.java).putExtra(MainActivity.EXTRA_SESSION_ID, "s1")
        // use closes the scenario, and with it the activity, when the block ends.
        ActivityScenario.launch<MainActivity>(open).use {
            compose.onNodeWithText(app.getString(R.string.app_lock_screen_title)).assertExists()
            compose.onNodeWithText(app.getString(R.string.app_lock_unlock)).assertExists()
            // The sessions tab label is absent, proving nothing behind the lock was composed.
            compose.onNodeWithText(app.getString(R.string.nav_sessions)).assertDoesNotExist()
            // The deep link waits: the navigation graph that consumes it is not composed yet.
            assertEquals("s1", ServiceContainer.pendingSessionId.value)
        }
    }
}
