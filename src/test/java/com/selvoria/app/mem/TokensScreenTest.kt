/*
 * Checks the tokens tab against usage records appended straight into the local repository, first
 * through the repository's stats and rankings calls and then on screen. Screen checks scroll the
 * tab's lazy list to each expected text with listHas. click waits until the text can be scrolled
 * to and is present in the semantics tree before tapping it, because totals, rankings and record
 * pages load separately. The second test drives a real chat turn through ChatDriver and checks
 * that the tab reloads its total when opened again. The local database is closed after each test.
 */
package com.selvoria.app.mem

import androidx.activity.compose.setContent
import androidx.compose.ui.test.hasScrollToIndexAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onFirst
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollToNode
import com.selvoria.app.MainActivity
import com.selvoria.app.R
import com.selvoria.app.ServiceContainer
import com.selvoria.app.chat.ChatDriver
import com.selvoria.app.data.local.appendTokenUsageRecord
import com.selvoria.app.data.local.readTokenUsageRecordsReconciled
import com.selvoria.app.data.model.CreateSessionRequest
import com.selvoria.app.data.repository.Resource
import com.selvoria.app.data.repository.createSession
import com.selvoria.app.data.repository.tokenRankings
import com.selvoria.app.data.repository.tokenStats
import com.selvoria.app.ui.screens.tokens.TokensScreen
import com.selvoria.app.ui.theme.SelvoriaTheme
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import java.time.Instant
import java.time.LocalDate
import java.time.temporal.ChronoUnit

/** The tokens tab over usage records of two days written through the app's token store. */
@RunWith(RobolectricTestRunner::class)
class TokensScreenTest {
    @get:Rule
    val compose = createAndroidComposeRule<MainActivity>()

    /**
     * Runs after every test, so each test releases the database held by ServiceContainer's local
     * repository.
     */
    @After
    fun close() = ServiceContainer.localRepository.db.close()

    /**
     * Scrolls the single node that supports scroll-to-index until a node containing the text is in
     * view. A failed scroll throws, and runCatching turns that into false, so the same call also
     * serves as an absence check, as in !listHas(...).
     */
    private fun listHas(text: String) =
        runCatching { compose.onNode(hasScrollToIndexAction()).performScrollToNode(hasText(text, substring = true)) }.isSuccess

    private fun click(text: String) {
        // Now and then (about one run in 400) the item scrolled to was not yet in the tree: look again.
        compose.waitUntil(15_000) { listHas(text) && compose.onAllNodesWithText(text).fetchSemanticsNodes().isNotEmpty() }
        // onNodeWithText needs exactly one match, so the text must be unique in the tree when it
        // is clicked.
        compose.onNodeWithText(text).performClick()
    }

    @Test
    fun recordsOfTwoDaysByRangeWithTotalsRankingsAndPages() {
        val local = ServiceContainer.localRepository
        // Every timestamp is derived from now, so the test's today and yesterday follow the clock
        // it runs on.
        val now = Instant.now()
        val yesterday = now.minus(1, ChronoUnit.DAYS)
        val session = runBlocking { (ServiceContainer.unified.createSession(CreateSessionRequest("旅途", "character")) as Resource.Success).data.id }
        // Yesterday: two records of 10 + 5 = 15 tokens each, 30 in all, one second apart.
        repeat(2) { local.appendTokenUsageRecord(session, "m2", "gpt-b", 10, 5, "plot", createdAt = yesterday.plusSeconds(it.toLong()).toString()) }
        // Today: 21 records of 100 + 50 = 150 tokens each, 3,150 in all, spread from 60 down to 40
        // seconds before now.
        repeat(21) { local.appendTokenUsageRecord(session, "m1", "gpt-a", 100, 50, createdAt = now.minusSeconds(60L - it).toString()) }
        // One more record today at now, with 1,000 + 0 tokens, so today totals 4,150 over 22
        // records and both days total 4,180 over 24.
        local.appendTokenUsageRecord(session, "m2", "gpt-b", 1000, 0, "vision", createdAt = now.toString())

        // The sessions dashboard's calls.
        runBlocking {
            // The total period covers both days: 30 + 3,150 + 1,000 = 4,180.
            assertEquals(4180L, (ServiceContainer.unified.tokenStats(period = "total") as Resource.Success).data.totalTokens)
            // single() also checks that only the one session created above is ranked.
            assertEquals("旅途", (ServiceContainer.unified.tokenRankings() as Resource.Success).data.sessions.single()["name"].asString)
        }

        // Replaces the activity's content with the tokens screen alone.
        compose.activity.setContent { SelvoriaTheme { TokensScreen() } }
        // Today: 22 records on two pages of 20. Totals, rankings and records load apart.
        compose.waitUntil(15_000) { listHas("4,150") && listHas("本页 22 条 · 第 1/2 页") && listHas("1. 旅途") && listHas("会话：旅途") }
        click("模型")
        // By model, gpt-a's 3,150 tokens today rank above gpt-b's 1,000.
        assertTrue(listHas("1. gpt-a") && listHas("2. gpt-b"))
        click("用途")
        assertTrue(listHas("视觉识别"))
        click("下一页")
        // Page 2 of today's 22 records holds the last 2, and neither of them carries yesterday's
        // date.
        assertTrue(listHas("第 2/2 页") && !listHas(LocalDate.now().minusDays(1).toString()))

        // All records: yesterday's appear under their own date on the second page.
        click("全部")
        // 24 records over both days: 20 on the first page and 4 on the second.
        compose.waitUntil(15_000) { listHas("4,180") && listHas("本页 24 条 · 第 1/2 页") }
        click("下一页")
        // The second page's 4 records are today's 2 oldest plus yesterday's 2, so both dates
        // appear there.
        assertTrue(listHas(LocalDate.now().minusDays(1).toString()) && listHas(LocalDate.now().toString()))

        // A custom range asks for its start date first (today here).
        click("自定义")
        // Confirming the picker without choosing a date takes today as the start, so the range
        // total matches today's 4,150.
        compose.onNodeWithText("选择日期").performClick()
        compose.waitUntil(15_000) { listHas("所选范围用量") && listHas("4,150") }
        assertTrue(listHas("开始：${LocalDate.now()}"))
    }

    @Test
    fun theTabShowsTheTokensOfAChatHeldAfterItsFirstVisit() {
        // The driver wraps the same compose rule, and its fixture's server is closed at the end of
        // the test.
        val d = ChatDriver(compose)
        val local = ServiceContainer.localRepository
        // One record of 1,000 and 234 tokens under session x, written before the tab is first
        // opened, so the tab shows 1,234.
        local.appendTokenUsageRecord("x", "m9", "旧模型", 1000, 234)
        // onFirst because the tab label can match more than one node.
        compose.onAllNodesWithText(d.str(R.string.nav_tokens)).onFirst().performClick()
        d.waitFor("1,234")

        // A chat turn against the model stand-in, then back to the tab: no date chip is tapped.
        d.open()
        d.send("你好")
        // The chat turn writes the second usage record, and waiting for it means the sum below
        // includes that turn.
        d.until { local.readTokenUsageRecordsReconciled().size == 2 }
        compose.runOnUiThread { compose.activity.onBackPressedDispatcher.onBackPressed() }
        // Summed from the store rather than written out, because the turn's own token count is not
        // fixed in this test.
        val total = local.readTokenUsageRecordsReconciled().sumOf { it["total_tokens"].asLong }
        compose.onAllNodesWithText(d.str(R.string.nav_tokens)).onFirst().performClick()
        // %,d groups thousands the way the tab showed 1,234, so the wait matches the reloaded
        // total without any date chip being tapped.
        d.waitFor("%,d".format(total))
        d.f.server.close()
    }
}
