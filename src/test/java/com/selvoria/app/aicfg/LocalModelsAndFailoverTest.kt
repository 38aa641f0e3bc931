/*
 * UI tests for local AI models and the failover queue. Models are added or seeded, reordered,
 * inspected and made active on screen, and the effects are checked in the database, in the
 * failover health store and in which model the stub model server was asked. chat bypasses the UI
 * and runs one request through the client's failover over the current chat queue, so a test can
 * see which model answers after a change made on screen.
 */
package com.selvoria.app.aicfg

import androidx.compose.ui.test.assertIsNotEnabled
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.onAllNodesWithContentDescription
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import androidx.compose.ui.test.performTextClearance
import androidx.compose.ui.test.performTextInput
import com.selvoria.app.R
import com.selvoria.app.data.local.ai.LocalAiStreamCallbacks
import com.selvoria.app.data.local.appendTokenUsageRecord
import com.selvoria.app.data.local.queueFor
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** Local AI models and the failover queue, driven through the app against the model stand-in. */
@RunWith(RobolectricTestRunner::class)
class LocalModelsAndFailoverTest : AiConfigTestBase() {
    private fun chat() = db {
        // The queue is read fresh on each call; the callbacks do nothing and the stop check always
        // returns false, so the request runs to completion.
        aiClient.chatOnceWithFailover(queueFor("chat"), listOf(mapOf("role" to "user", "content" to "你好")), emptyMap(), "", { false }, LocalAiStreamCallbacks())
    }

    private fun addModel(name: String, model: String) {
        compose.onNodeWithContentDescription(str(R.string.localai_new_model)).performClick()
        compose.onNodeWithText(str(R.string.aimodels_name)).performScrollTo().performTextInput(name)
        compose.onNodeWithText(str(R.string.aimodels_base_url)).performScrollTo().performTextInput(server.baseUrl())
        compose.onNodeWithText(str(R.string.localai_model_name)).performScrollTo().performTextInput(model)
        compose.onNodeWithText(str(R.string.common_save)).performClick()
        // Saving finishes asynchronously, so the test waits for the row to be stored before the
        // next step.
        waitFor { db { aiModelDao.listAll() }.any { it.name == name } }
    }

    @Test
    fun addedChatModelsAreReorderedAndTheChatUsesTheNewOrder() {
        openFromCenter(R.string.aiconfig_local_ai_models)
        addModel("甲", "stub-a")
        addModel("乙", "stub-b")
        waitForText("乙")

        compose.onNodeWithContentDescription(str(R.string.common_back)).performClick()
        openEntry(R.string.failover_queue_title)
        waitForText("乙")
        // The first row's move-up button is disabled; tapping it on the second row swaps the two,
        // putting 乙 first.
        compose.onAllNodesWithContentDescription(str(R.string.failover_move_up))[0].assertIsNotEnabled()
        compose.onAllNodesWithContentDescription(str(R.string.failover_move_up))[1].performClick()
        waitFor { db { queueFor("chat") }.map { it.name } == listOf("乙", "甲") }

        val result = chat()
        assertEquals(listOf("乙", "回复：你好"), listOf(result.name, result.content))
        // Only stub-b was asked: the first model in the queue answered, so stub-a got no request.
        assertEquals(listOf(1, 0), listOf(server.requestCount("stub-b"), server.requestCount("stub-a")))
        // The first of the queue became the active chat model.
        assertEquals("乙", db { aiModelDao.getActive() }?.name)
    }

    @Test
    fun failuresShowInTheQueueAndResetClearsThem() {
        seed("a", "fail-500", priority = 0)
        seed("b", "stub-chat", priority = 1)
        // One chat records a failure on a before b answers, and the queue screen then shows that
        // failure.
        assertEquals("模型b", chat().name)
        openFromCenter(R.string.failover_queue_title)
        waitForText(str(R.string.failover_consecutive_failures, 1))
        compose.onNodeWithText(str(R.string.failover_today_failures, 1)).assertExists()

        compose.onNodeWithContentDescription(str(R.string.failover_reset_all)).performClick()
        // Reset removes a's health entry entirely rather than zeroing its counters.
        waitFor { db { failoverHealthStore.get("a") } == null }
        waitFor { compose.onAllNodesWithText(str(R.string.failover_consecutive_failures, 1)).fetchSemanticsNodes().isEmpty() }
    }

    @Test
    fun detailShowsUsageAndRefusesBadLimits() {
        seed("b", "stub-chat")
        // A usage record of 20 prompt and 10 completion tokens gives the daily usage of 30 that
        // the detail shows.
        repo.appendTokenUsageRecord("s1", "b", "模型b", 20, 10)
        openFromCenter(R.string.failover_queue_title)
        waitForText("模型b")
        // The card's middle holds its buttons: tap its title.
        compose.onNodeWithText("模型b", useUnmergedTree = true).performClick()
        waitForText(str(R.string.failover_daily_usage, 30))

        compose.onNodeWithText(str(R.string.failover_daily_limit)).performTextClearance()
        compose.onNodeWithText(str(R.string.failover_daily_limit)).performTextInput("很多")
        compose.onNodeWithText(str(R.string.common_save)).performClick()
        compose.onNodeWithText(str(R.string.failover_invalid_limit)).performScrollTo().assertExists()
        // The non-numeric limit was refused, so the stored daily limit stays 0.
        assertEquals(0L, db { aiModelDao.getById("b") }!!.tokenLimitDaily)

        compose.onNodeWithText(str(R.string.failover_daily_limit)).performTextClearance()
        compose.onNodeWithText(str(R.string.failover_daily_limit)).performTextInput("1000")
        compose.onNodeWithText(str(R.string.failover_timeout)).performTextClearance()
        compose.onNodeWithText(str(R.string.failover_timeout)).performTextInput("30")
        compose.onNodeWithText(str(R.string.common_save)).performClick()
        // Valid values are stored: a daily limit of 1000 and a timeout of 30.
        waitFor { db { aiModelDao.getById("b") }!!.let { it.tokenLimitDaily == 1000L && it.failoverTimeout == 30 } }
    }

    @Test
    fun setActiveForVisionAndTestModels() {
        // x is an active embedding model whose endpoint answers 500, c is the active chat model,
        // v1 is the active vision model and v2 is an inactive vision model.
        seed("x", "fail-500", purpose = "embedding", priority = 0, active = true)
        seed("c", "stub-chat", priority = 1, active = true)
        seed("v1", "stub-v1", purpose = "vision", priority = 2, active = true)
        seed("v2", "stub-v2", purpose = "vision", priority = 3)
        openFromCenter(R.string.aiconfig_local_ai_models)
        waitForText("模型x")
        // v2 is the only model not in use: only its card offers to set it.
        scrollTo(hasText(str(R.string.localai_set_active)))
        compose.onNodeWithText(str(R.string.localai_set_active)).performClick()
        // Making v2 the vision model deactivates v1, so each purpose keeps one active model.
        waitFor { db { aiModelDao.getActiveByPurpose("vision") }?.id == "v2" }
        assertEquals(false, db { aiModelDao.getById("v1") }!!.active)
        // Sorting the ids makes the check independent of list order.
        assertEquals(listOf("c", "v2", "x"), db { aiModelDao.listAll() }.filter { it.active }.map { it.id }.sorted())

        // Tests go to each model's endpoint in its purpose's form: x's embeddings answer 500, c chats.
        scrollTo(hasText("模型x"))
        // Test buttons follow the list order: the first belongs to x, whose embedding request gets
        // a 500.
        compose.onAllNodesWithText(str(R.string.aiconfig_test))[0].performClick()
        waitForText("连接失败：HTTP 500", substring = true)
        compose.onNodeWithText(str(R.string.common_close)).performClick()
        // The second button belongs to c, whose chat request succeeds.
        compose.onAllNodesWithText(str(R.string.aiconfig_test))[1].performClick()
        waitForText(str(R.string.localai_test_success, "回复：ping"))
        compose.onNodeWithText(str(R.string.common_close)).performClick()
        // Testing a model records no failover failure: x has no health entry after its 500.
        assertNull(db { failoverHealthStore.get("x") })

        // The center shows the vision model now in use.
        compose.onNodeWithContentDescription(str(R.string.common_back)).performClick()
        // Back on the center, v2 is listed as the vision model in use.
        waitForText("模型v2")
    }
}
