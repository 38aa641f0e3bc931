/*
 * Checks the stats dashboard, reached by swiping right from the sessions page, over data written
 * straight through the unified repository and the local logger. The overview figures,
 * achievements, rankings and log card are read after the dashboard's evaluation settles.
 * Achievement popups raised by that evaluation are dismissed first. The dashboard's own lazy list
 * is pinned by its semantics id, so scroll-to-key acts on it and not on the pagers around it. The
 * second test edits the widget layout through the customize dialog and reads the saved order and
 * hidden set back from prefs.
 */
package com.selvoria.app.sessions

import androidx.compose.ui.test.SemanticsMatcher
import androidx.compose.ui.test.assertCountEquals
import androidx.compose.ui.test.hasAnyAncestor
import androidx.compose.ui.test.hasAnyDescendant
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.hasScrollToKeyAction
import androidx.compose.ui.test.isDialog
import androidx.compose.ui.test.isToggleable
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onAllNodesWithContentDescription
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onFirst
import androidx.compose.ui.test.onLast
import androidx.compose.ui.test.onAllNodesWithContentDescription
import androidx.compose.ui.test.onFirst
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollToKey
import androidx.compose.ui.test.performTouchInput
import androidx.compose.ui.test.swipeRight
import com.selvoria.app.MainActivity
import com.selvoria.app.R
import com.selvoria.app.ServiceContainer
import com.selvoria.app.data.local.LocalLogger
import com.selvoria.app.data.local.appendTokenUsageRecord
import com.selvoria.app.data.model.CreateSessionRequest
import com.selvoria.app.data.model.Message
import com.selvoria.app.data.repository.Resource
import com.selvoria.app.data.repository.appendMessage
import com.selvoria.app.data.repository.archiveSession
import com.selvoria.app.data.repository.createSession
import com.selvoria.app.data.repository.favoriteSession
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

/** The stats dashboard, the sessions tab's other page, over sessions stored in local mode. */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w320dp-h800dp")
class SessionsDashboardTest {
    @get:Rule
    val compose = createAndroidComposeRule<MainActivity>()

    @After
    fun close() = ServiceContainer.localRepository.db.close()

    private fun str(id: Int, vararg args: Any) = compose.activity.getString(id, *args)
    private fun <T> Resource<T>.ok(): T = (this as? Resource.Success)?.data ?: throw AssertionError("$this")

    /** Dismisses the achievement popups that the dashboard's evaluation raises. */
    private fun dismissAchievements() {
        // Queried again on every pass, since dismissing one popup can bring up the next; the loop
        // ends when none remain.
        while (compose.onAllNodesWithText(str(R.string.achievement_unlocked_continue)).fetchSemanticsNodes().isNotEmpty()) {
            compose.onAllNodesWithText(str(R.string.achievement_unlocked_continue)).onFirst().performClick()
            compose.waitForIdle()
        }
    }

    private fun openDashboard() {
        // A 600 ms right swipe on the sessions page's search field turns the pager to the
        // dashboard.
        compose.onNodeWithText(str(R.string.sessions_search_hint)).performTouchInput { swipeRight(durationMillis = 600) }
        compose.waitForIdle()
        compose.onNodeWithText(str(R.string.stats_dashboard_title)).assertExists()
    }

    @Test
    fun dashboardCountsStoredSessionsAndUnlocksAchievements() {
        runBlocking {
            val u = ServiceContainer.unified
            // 甲 gets three user messages.
            val a = u.createSession(CreateSessionRequest("甲", "agent")).ok()
            repeat(3) { u.appendMessage(a.id, Message(role = "user", content = "m$it", inputTokens = 10, outputTokens = 5)).ok() }
            // 乙 gets one assistant message and is then made a favourite.
            val b = u.createSession(CreateSessionRequest("乙", "agent")).ok()
            u.appendMessage(b.id, Message(role = "assistant", content = "hi")).ok()
            u.favoriteSession(b.id, true).ok()
            // 丙 is created and archived at once, so it counts as a session but not as an
            // unarchived one.
            u.archiveSession(u.createSession(CreateSessionRequest("丙", "agent")).ok().id).ok()
            // Token totals come from the token-usage records that each model call writes.
            ServiceContainer.localRepository.appendTokenUsageRecord(a.id, "m1", "gpt-a", 30, 15)
        }
        // Seven log lines, of which 日志7 is the newest.
        repeat(7) { LocalLogger.i("Test", "日志${it + 1}") }
        // The other pages of the main pager have a refresh button of the same name; the sessions one comes first.
        compose.onAllNodesWithContentDescription(str(R.string.sessions_refresh)).onFirst().performClick()
        openDashboard()
        // The achievements are evaluated last, after the logs and the session list are read off the main thread.
        compose.waitUntil(5_000) { ServiceContainer.prefs.achievementUnlockedAt("favorite_sessions_1") != null }
        dismissAchievements()
        // Overview: 3 sessions, 2 not archived, 4 messages, 1 favorite; 45 tokens from the usage records.
        compose.onNodeWithText(str(R.string.stats_total_messages)).assertExists()
        // 3 messages in 甲 plus 1 in 乙 make 4.
        compose.onNodeWithText("4").assertExists()
        // 30 + 15 = 45, from the one usage record.
        compose.onNodeWithText("45").assertExists()
        compose.onNodeWithText(str(R.string.stats_banner_streak, 1)).assertExists()
        assertNotNull(ServiceContainer.prefs.achievementUnlockedAt("sessions_1"))
        assertNotNull(ServiceContainer.prefs.achievementUnlockedAt("favorite_sessions_1"))
        // 4 messages fall short of the 10 this achievement needs, so it stays locked.
        assertNull(ServiceContainer.prefs.achievementUnlockedAt("messages_10"))

        // The dashboard's list: the innermost scrollable that holds its overview (the pagers hold it too).
        val id = compose.onAllNodes(hasScrollToKeyAction() and hasAnyDescendant(hasText(str(R.string.stats_overview_title))))
            .onLast().fetchSemanticsNode().id
        // Matches on the captured id, so later scrolls act on this list only.
        val dashboard = compose.onNode(SemanticsMatcher("dashboard list") { it.id == id })
        // The keyed scroll brings the achievements item into composition before its text is
        // checked.
        dashboard.performScrollToKey("achievements")
        // The messages achievement's progress reads 4 of 10.
        compose.onNodeWithText(str(R.string.stats_achievement_progress, "4", "10")).assertExists()
        // The model ranking names the model; the log card shows the newest entries.
        dashboard.performScrollToKey("model_ranking")
        compose.onNodeWithText("gpt-a", substring = true).assertExists()
        dashboard.performScrollToKey("logs")
        // Matched as a substring because the log line shows more than the message itself.
        compose.onNodeWithText("日志7", substring = true).assertExists()
        dashboard.performScrollToKey("session_ranking")
        // 甲, the only session with tokens, heads the session ranking and is among the recent sessions.
        compose.onAllNodes(hasText("甲") and hasAnyAncestor(SemanticsMatcher("dashboard list") { it.id == id })).assertCountEquals(2)
    }

    @Test
    fun layoutOrderAndHiddenWidgetsAreKept() {
        openDashboard()
        dismissAchievements()
        // Opens the customize dialog.
        compose.onNodeWithContentDescription(str(R.string.stats_customize_layout)).performClick()
        // Banner moves below quick actions; quick actions is then hidden.
        compose.onAllNodesWithContentDescription(str(R.string.stats_move_down)).onFirst().performClick()
        // After the move, the first row is quick actions, so the first switch in the dialog hides
        // it.
        compose.onAllNodes(isToggleable() and hasAnyAncestor(isDialog())).onFirst().performClick()
        // Save applies the move and the hiding.
        compose.onNodeWithText(str(R.string.common_save)).performClick()
        compose.waitForIdle()
        // Quick actions is now first, banner second and overview third.
        assertEquals(listOf("quick_actions", "banner", "overview"), ServiceContainer.prefs.statsDashboardWidgetOrder.take(3))
        assertEquals(setOf("quick_actions"), ServiceContainer.prefs.statsDashboardHiddenWidgets)
        // Once hidden, its title is not in the tree at all.
        compose.onAllNodesWithText(str(R.string.stats_quick_actions_title)).fetchSemanticsNodes().let { assertEquals(0, it.size) }

        compose.onNodeWithContentDescription(str(R.string.stats_customize_layout)).performClick()
        // The reset takes effect without pressing save.
        compose.onNodeWithText(str(R.string.stats_reset_layout)).performClick()
        compose.waitForIdle()
        // The default order starts with banner, and quick actions shows again.
        assertEquals("banner", ServiceContainer.prefs.statsDashboardWidgetOrder.first())
        compose.onNodeWithText(str(R.string.stats_quick_actions_title)).assertExists()
    }
}
