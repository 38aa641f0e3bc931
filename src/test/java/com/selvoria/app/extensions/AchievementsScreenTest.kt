/*
 * Seeds one character, one session, one world book and a character state with affection 95, using
 * the shared helpers and Room. It then shows AchievementsScreen and checks the overview counts,
 * the combined unlocked and category filters, and that switching to the grid view is saved in
 * prefs. The character is created first because its id goes into the state row.
 */
package com.selvoria.app.extensions

import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import com.google.gson.JsonParser
import com.selvoria.app.MainActivity
import com.selvoria.app.R
import com.selvoria.app.ServiceContainer
import com.selvoria.app.characters.awaitText
import com.selvoria.app.characters.repo
import com.selvoria.app.characters.show
import com.selvoria.app.characters.str
import com.selvoria.app.data.local.db.LocalCharacterStateEntity
import com.selvoria.app.data.model.CreateSessionRequest
import com.selvoria.app.data.model.WorldBook
import com.selvoria.app.data.repository.createCharacter
import com.selvoria.app.data.repository.createSession
import com.selvoria.app.data.repository.createWorldBook
import com.selvoria.app.ui.screens.extensions.AchievementsScreen
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

/** Issue 12, job 1: the achievements screen shows the tiers reached by the stored data. */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "h900dp")
class AchievementsScreenTest {
    @get:Rule
    val compose = createAndroidComposeRule<MainActivity>()

    /**
     * Closes the app's database after each test, so the next one opens its own.
     */
    @After
    fun close() = ServiceContainer.localRepository.db.close()

    @Test
    fun storedDataUnlocksTiersAndFiltersNarrowTheList() {
        val alice = repo { createCharacter(JsonParser.parseString("""{"name":"Alice"}""")) }
        repo { createSession(CreateSessionRequest("旅途", "character")) }
        repo { createWorldBook(WorldBook(name = "设定")) }
        runBlocking {
            // The state row is written straight through its DAO, and its JSON carries the
            // affection value that is counted.
            ServiceContainer.localRepository.db.characterStateDao()
                .upsert(LocalCharacterStateEntity("st", alice.id!!, "local-user", """{"affection":95}""", "2025-01-01T00:00:00Z"))
        }
        compose.show { AchievementsScreen(onBack = {}) }
        // One session, one character, one world book and one character at 95 affection: four bronze tiers.
        compose.awaitText(compose.str(R.string.achievements_overview_subtitle, 4, 35))
        // The bronze summary line must read 4/7 once the four tiers are counted.
        compose.onNodeWithText(compose.str(R.string.achievement_tier_bronze) + " 4/7").assertExists()

        compose.onNodeWithText(compose.str(R.string.achievements_filter_unlocked)).performClick()
        compose.onNodeWithText(compose.str(R.string.achievement_category_affection)).performClick()
        compose.awaitText(compose.str(R.string.achievement_first_affection_100))
        // Both filters apply together: sessions_1 is unlocked yet hidden, because its category is
        // not affection.
        compose.onNodeWithText(compose.str(R.string.achievement_sessions_1)).assertDoesNotExist()

        compose.onNodeWithContentDescription(compose.str(R.string.achievements_view_grid)).performClick()
        // The chosen layout is persisted as the name GRID_2X2.
        assertEquals("GRID_2X2", ServiceContainer.prefs.achievementViewMode())
    }
}
