/*
 * Creates two sessions, pins the second and gives it snapshots, then checks four things on
 * StateHistoryScreen: it picks that session, shows mood and affection changes, reloads on refresh
 * and switches to the empty session. snapshot builds entity rows that differ only in index, mood
 * and affection. listHas scrolls the lazy list to a text and returns whether it was found.
 */
package com.selvoria.app.mem

import androidx.activity.compose.setContent
import androidx.compose.ui.test.hasScrollToIndexAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollToNode
import com.selvoria.app.MainActivity
import com.selvoria.app.ServiceContainer
import com.selvoria.app.data.local.db.LocalStateSnapshotEntity
import com.selvoria.app.data.model.CreateSessionRequest
import com.selvoria.app.data.repository.Resource
import com.selvoria.app.data.repository.createSession
import com.selvoria.app.data.repository.pinSession
import com.selvoria.app.ui.screens.statehistory.StateHistoryScreen
import com.selvoria.app.ui.theme.SelvoriaTheme
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** The state history of a session with two snapshots stored through the app's database. */
@RunWith(RobolectricTestRunner::class)
class StateHistoryScreenTest {
    @get:Rule
    val compose = createAndroidComposeRule<MainActivity>()

    @After
    fun close() = ServiceContainer.localRepository.db.close()

    /**
     * n fills the id, the timestamp and the message texts, so rows order by n; n must stay below
     * 10 for the timestamp string to keep its form.
     */
    private fun snapshot(session: String, n: Int, mood: String, affection: Int) = LocalStateSnapshotEntity(
        id = "s$n", sessionId = session, characterId = "c1", targetId = "user", timestamp = "2024-05-0${n}T10:00:00Z",
        mood = mood, moodIntensity = 0.5f, energy = 70, affection = affection, trust = 30, familiarity = 20,
        dependency = 10, security = 50, jealousy = 0, triggerType = "turn", userMessage = "你好$n", assistantMessage = "回答$n",
    )

    private fun listHas(text: String) =
        runCatching { compose.onNode(hasScrollToIndexAction()).performScrollToNode(hasText(text)) }.isSuccess

    @Test
    fun snapshotsOfTheChosenSessionRefreshAndSwitch() {
        val dao = ServiceContainer.localRepository.db.stateSnapshotDao()
        // The empty session is created first and left unpinned; only the second session's id is
        // returned for the later inserts.
        val id = runBlocking {
            (ServiceContainer.unified.createSession(CreateSessionRequest("空会话", "character", null, null)) as Resource.Success).data.id
            val s = (ServiceContainer.unified.createSession(CreateSessionRequest("旅途", "character", null, null)) as Resource.Success).data.id
            ServiceContainer.unified.pinSession(s, true)
            dao.insert(snapshot(s, 1, "平静", 40))
            dao.insert(snapshot(s, 2, "开心", 55))
            s
        }
        compose.activity.setContent { SelvoriaTheme { StateHistoryScreen(onBack = {}) } }
        // Pinned sessions list first, so the one with snapshots is chosen.
        compose.waitUntil(15_000) { listHas("心情：开心") }
        compose.onNodeWithText("旅途").assertExists()
        // Affection trace: the first snapshot has 40 and the latest 55, so the change reads 40 →
        // 55 with +15.
        assertTrue(listHas("好感  40 → 55（+15）") && listHas("心情：平静") && listHas("我：你好1"))

        // Inserted after the screen has loaded, so it appears only once refresh is pressed.
        runBlocking { dao.insert(snapshot(id, 3, "委屈", 35)) }
        compose.onNodeWithContentDescription("刷新").performClick()
        compose.waitUntil(15_000) { listHas("心情：委屈") }
        // The latest affection is now 35, and 35 − 40 = −5 against the first snapshot, over three
        // records.
        assertTrue(listHas("好感  40 → 35（-5）") && listHas("3 条记录"))

        // Opens the session picker through the current session's name, then chooses the unpinned
        // empty session.
        compose.onNodeWithText("旅途").performClick()
        compose.onNodeWithText("空会话").performClick()
        compose.waitUntil(15_000) { listHas("暂无状态记录") }
    }
}
