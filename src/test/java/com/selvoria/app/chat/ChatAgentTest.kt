/*
 * Drives the chat screen in agent and character sessions through ChatDriver and checks what the
 * screen shows against what the fixture stores. Each test builds its own driver and fixture, calls
 * d.open to seed a model, a character and a session and to open the chat, and then acts through
 * text and content-description lookups. The After hook closes that fixture. The agent test depends
 * on the rule's main-thread effect context for its confirmation dialog. The hook test calls the
 * fixture's hook executor directly to check that a notification is scoped to its session.
 */
package com.selvoria.app.chat

import androidx.compose.ui.test.ExperimentalTestApi
import androidx.compose.ui.test.hasAnyAncestor
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.isDialog
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onLast
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTextInput
import com.google.gson.JsonParser
import com.selvoria.app.MainActivity
import com.selvoria.app.R
import com.selvoria.app.data.model.Hook
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@OptIn(ExperimentalTestApi::class)
/** An agent session in the chat: exec confirmation, the progress card and its step detail, the sandbox terminal, hook notifications. */
@RunWith(RobolectricTestRunner::class)
class ChatAgentTest {
    // Effects resume on the main thread, as on a device: on the default unconfined dispatcher the exec
    // confirmation's flow resumed the screen on an IO thread, which then failed to create the dialog.
    @get:Rule
    val compose = createAndroidComposeRule<MainActivity>(effectContext = Dispatchers.Main)
    /**
     * JUnit builds a new instance per test, so every test gets a fresh driver and a fresh
     * AiFixture through the driver's default argument.
     */
    private val d = ChatDriver(compose)

    @After
    fun close() = d.close()

    @Test
    fun approvedCommandRunsShowsItsStepsAndTheTerminalSeesItsFile() {
        d.open(mode = "agent")
        // The command writes note.txt in the agent's sandbox, and the terminal step later reads
        // that same file back.
        d.send("调用 exec command=\"echo 你好 > note.txt\"")
        d.waitFor(d.str(R.string.chat_exec_confirm_title))
        // The confirmation shows the exact command before anything runs; waiting for it keeps the
        // allow click from racing the dialog.
        d.waitFor("echo 你好 > note.txt")
        d.click(d.str(R.string.chat_exec_confirm_allow))
        // exit_code appears only once the allowed command has run and its result has come back.
        d.waitFor("exit_code", substring = true)
        // The agent's progress card sits under the message; a step opens its detail.
        d.waitFor("Agent 执行过程")
        d.click("调用工具 exec")
        // The heading counts only inside a dialog, so the wait ends when the step's detail dialog
        // is open rather than on some other matching text.
        d.until { compose.onAllNodes(hasText("参数 (Arguments)") and hasAnyAncestor(isDialog())).fetchSemanticsNodes().isNotEmpty() }
        d.click(d.str(R.string.common_close))

        d.clickDesc(d.str(R.string.chat_more))
        d.click(d.str(R.string.chat_sandbox_terminal))
        // The composer behind the dialog also accepts text input, so the ancestor filter picks the
        // terminal's field.
        compose.onNode(hasSetTextAction() and hasAnyAncestor(isDialog())).performTextInput("cat note.txt")
        d.clickDesc(d.str(R.string.chat_sandbox_terminal_run))
        // Seeing the file's content shows that the terminal and the agent's exec share the
        // sandbox.
        d.waitFor("你好", substring = true)
        // The status is formatted with 0 and 0 and cut before " ·", so only its leading part has
        // to match.
        d.waitFor(d.str(R.string.chat_sandbox_terminal_exit_status, 0, 0).substringBefore(" ·"), substring = true)
    }

    @Test
    fun hookNotificationsShowForThisSessionOnly() {
        d.open()
        val notify = JsonParser.parseString("""{"type":"notify","title":"心情变好","message":"阿澄笑了"}""")
        runBlocking {
            // The first trigger targets session "other", which the open chat for s1 must not show.
            d.f.repo.hookExecutor.triggerHookDirectly(Hook(id = "h", event = "after_chat", actions = listOf(notify)), "other", null)
            d.f.repo.hookExecutor.triggerHookDirectly(Hook(id = "h", event = "after_chat", actions = listOf(notify)), "s1", null)
        }
        d.waitFor("阿澄笑了")
        // Exactly one title node proves the trigger for "other" added nothing to this screen.
        assertTrue(compose.onAllNodes(hasText("心情变好")).fetchSemanticsNodes().size == 1)
        d.clickDesc(d.str(R.string.chat_hook_notif_close))
        d.waitGone("阿澄笑了")
    }
}
