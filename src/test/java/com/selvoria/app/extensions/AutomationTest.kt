/*
 * Runs the hooks, task center and workflows screens against AiFixture, whose stub chat model
 * answers each prompt with 回复： followed by the prompt. Each test checks both what the screen shows
 * and what ends up in the repository. Testing a hook writes a log row. A manual task run writes a
 * reply into its target session or records a failure. Enabling a cron workflow enqueues unique
 * WorkManager work. The last test calls nextCronMillis directly.
 */
package com.selvoria.app.extensions

import androidx.compose.ui.test.isToggleable
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import androidx.work.WorkInfo
import androidx.work.WorkManager
import com.google.gson.JsonParser
import com.selvoria.app.MainActivity
import com.selvoria.app.R
import com.selvoria.app.ServiceContainer
import com.selvoria.app.ai.AiFixture
import com.selvoria.app.characters.awaitText
import com.selvoria.app.characters.repo
import com.selvoria.app.characters.show
import com.selvoria.app.characters.str
import com.selvoria.app.data.local.listHookLogs
import com.selvoria.app.data.local.nextCronMillis
import com.selvoria.app.data.model.Hook
import com.selvoria.app.data.model.TaskRequest
import com.selvoria.app.data.model.Workflow
import com.selvoria.app.data.repository.createHook
import com.selvoria.app.data.repository.createTask
import com.selvoria.app.data.repository.createWorkflow
import com.selvoria.app.data.repository.listMessages
import com.selvoria.app.ui.screens.extensions.HooksScreen
import com.selvoria.app.ui.screens.extensions.TaskCenterScreen
import com.selvoria.app.ui.screens.extensions.WorkflowsScreen
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import java.time.Instant
import java.time.ZoneOffset

/** Issue 12, jobs 2 and 3: testing a hook, running a task, enabling and running a workflow. */
@RunWith(RobolectricTestRunner::class)
class AutomationTest {
    @get:Rule
    val compose = createAndroidComposeRule<MainActivity>()

    /**
     * Created per test and closed after it, it supplies the models, sessions, repository and the
     * record of requests sent to the model.
     */
    private val fixture = AiFixture()

    @After
    fun close() = fixture.close()

    @Test
    fun testingAHookRunsItsActionsAndWritesALog() {
        // Two actions, so a successful run reports 2 executed.
        val actions = JsonParser.parseString("""[{"type":"log","message":"hi"},{"type":"notify","title":"t","message":"m"}]""").asJsonArray.toList()
        val hook = repo { createHook(Hook(name = "回合日志", event = "character.after_turn.finished", actions = actions)) }
        compose.show { HooksScreen(onBack = {}) }
        compose.awaitText("回合日志")
        compose.onNodeWithText(compose.str(R.string.hooks_test)).performClick()
        compose.awaitText("Hook 已执行", substring = true)
        // Exactly one log exists for this hook after a single test run.
        val log = runBlocking { fixture.repo.listHookLogs(10, hook.id) }.single()
        assertEquals("success" to 2, log.status to log.actionsExecuted)

        // Dismisses the result dialog before opening the log list.
        compose.onNodeWithText(compose.str(R.string.common_ok)).performClick()
        compose.onNodeWithText(compose.str(R.string.hooks_view_logs)).performClick()
        compose.awaitText("success · ", substring = true)
    }

    @Test
    fun runningATaskGetsAReplyInItsSessionOrShowsTheError() = runBlocking {
        // The task needs a model to reply and an existing session to write the reply into.
        fixture.model("m1", "stub-chat")
        fixture.session("s1")
        repo { createTask(TaskRequest(name = "早安任务", prompt = "早安", targetSessionId = "s1")) }
        // This task's target id matches no session, so its run must fail.
        repo { createTask(TaskRequest(name = "失联任务", prompt = "在吗", targetSessionId = "gone")) }
        compose.show { TaskCenterScreen(onBack = {}) }
        compose.awaitText("早安任务")
        compose.onNodeWithText("早安任务").assertExists()

        // The run buttons follow the card order, and the first belongs to 早安任务.
        compose.onAllNodesWithText(compose.str(R.string.tasks_manual_run))[0].performClick()
        compose.awaitText("success", substring = true)
        // Formatting the label with an empty argument leaves only its fixed text, which is matched
        // as a substring.
        compose.awaitText(compose.str(R.string.tasks_last_run, ""), substring = true)
        assertTrue(repo { listMessages("s1") }.any { it.role == "assistant" && it.content == "回复：早安" })

        // A missing target session: the run fails and its error shows on the card.
        compose.onAllNodesWithText(compose.str(R.string.tasks_manual_run))[1].performScrollTo().performClick()
        compose.awaitText("会话不存在", substring = true)
        compose.onNodeWithText("failed", substring = true).assertExists()
        // The stored status matches the card, and index 1 is the failing task.
        assertEquals("failed", fixture.repo.db.taskDao().listAll()[1].status)
        Unit
    }

    @Test
    fun aWorkflowEnabledIsScheduledAndRunsItsStepsInOrder() = runBlocking {
        fixture.model("m1", "stub-chat")
        val config = JsonParser.parseString("""{"cron":"0 8 * * *","steps":["第一步","第二步"]}""")
        // Created disabled, so no next run has been computed yet.
        val wf = repo { createWorkflow(Workflow(name = "晨间流程", enabled = false, trigger = "cron", config = config)) }
        assertNull(wf.nextRun)
        compose.show { WorkflowsScreen(onBack = {}) }
        compose.awaitText("晨间流程")

        // The workflow's enable switch is the only toggleable node on the screen.
        compose.onNode(isToggleable()).performClick()
        compose.awaitText(compose.str(R.string.tasks_next_run, ""), substring = true)
        // Enabling schedules unique work named after the workflow id.
        val work = WorkManager.getInstance(compose.activity).getWorkInfosForUniqueWork("workflow_${wf.id}").get().single()
        assertEquals(WorkInfo.State.ENQUEUED, work.state)

        compose.onNodeWithText(compose.str(R.string.workflows_manual_run)).performClick()
        compose.awaitText("success", substring = true)
        // The second step sees the first one's reply.
        assertEquals(
            listOf("user" to "第一步", "assistant" to "回复：第一步", "user" to "第二步"),
            fixture.lastMessages().map { it["role"] to it["content"] },
        )
    }

    @Test
    fun cronFindsTheNextMatchingMinute() {
        fun at(iso: String) = Instant.parse(iso).toEpochMilli()
        // Saturday 10:00 → Monday 08:30 for weekdays only.
        assertEquals(at("2025-01-06T08:30:00Z"), nextCronMillis("30 8 * * 1-5", at("2025-01-04T10:00:00Z"), ZoneOffset.UTC))
        // From 10:07:30 the next quarter-hour mark is 10:15.
        assertEquals(at("2025-01-04T10:15:00Z"), nextCronMillis("*/15 * * * *", at("2025-01-04T10:07:30Z"), ZoneOffset.UTC))
        // Sunday may be written 7.
        assertEquals(at("2025-01-05T00:00:00Z"), nextCronMillis("0 0 * * 7", at("2025-01-04T10:00:00Z"), ZoneOffset.UTC))
        // Day 31 never occurs in month 2, so there is no match and the result is null.
        assertNull(nextCronMillis("0 0 31 2 *", at("2025-01-04T10:00:00Z"), ZoneOffset.UTC))
        // Minute 61 is out of range, so the result is null rather than an exception.
        assertNull(nextCronMillis("61 * * * *", 0, ZoneOffset.UTC))
        // Four fields are too few for an expression, which also gives null.
        assertNull(nextCronMillis("0 8 * *", 0, ZoneOffset.UTC))
    }
}
