/*
 * Builds a plot graph of three nodes for a session and drives StoryGraphScreen through node
 * detail, continuing from a branch, rolling back on the timeline, refreshing and the Mermaid view.
 * The global plot graph manager is shared by the test and the screen, so nodes added here are what
 * the screen loads, and getLatestNode shows where the current line ends. Message checks read the
 * session through ServiceContainer.unified. The Mermaid check finds the WebView inside the shown
 * dialog and calls its JavaScript bridge by reflection.
 */
package com.selvoria.app.mem

import android.os.Environment
import android.view.View
import android.view.ViewGroup
import android.webkit.WebView
import androidx.activity.compose.setContent
import androidx.compose.ui.test.hasScrollToIndexAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollToNode
import com.selvoria.app.MainActivity
import com.selvoria.app.ServiceContainer
import com.selvoria.app.data.local.ai.PlotNode
import com.selvoria.app.data.local.ai.globalPlotGraphManager
import com.selvoria.app.data.model.CreateSessionRequest
import com.selvoria.app.data.model.Message
import com.selvoria.app.data.repository.Resource
import com.selvoria.app.data.repository.appendMessage
import com.selvoria.app.data.repository.createSession
import com.selvoria.app.data.repository.listMessages
import com.selvoria.app.ui.screens.plot.StoryGraphScreen
import com.selvoria.app.ui.theme.SelvoriaTheme
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import java.io.File

/** The story graph of a session with three plot nodes stored in the app's plot graph. */
@RunWith(RobolectricTestRunner::class)
class StoryGraphScreenTest {
    @get:Rule
    val compose = createAndroidComposeRule<MainActivity>()

    @After
    fun close() = ServiceContainer.localRepository.db.close()

    /**
     * One user and assistant pair, in the role and content map form that PlotNode takes as
     * messages.
     */
    private fun turn(user: String, ai: String) = listOf(mapOf("role" to "user", "content" to user), mapOf("role" to "assistant", "content" to ai))

    private fun messages(session: String) =
        runBlocking { (ServiceContainer.unified.listMessages(session) as Resource.Success).data.map { it.content } }

    /**
     * Depth-first search of the view tree for the first WebView, returning null if there is none.
     */
    private fun webViewIn(v: View): WebView? =
        v as? WebView ?: (v as? ViewGroup)?.let { g -> (0 until g.childCount).firstNotNullOfOrNull { webViewIn(g.getChildAt(it)) } }

    /**
     * Searches the decor views of the dialogs Robolectric recorded as shown.
     */
    private fun shownWebView() = ShadowDialog.getShownDialogs().firstNotNullOfOrNull { d -> d.window?.decorView?.let(::webViewIn) }

    @Test
    fun branchesArePreviewedContinuedRolledBackRefreshedAndDrawnAsMermaid() {
        val graph = globalPlotGraphManager
        // The session starts with one unrelated message, which continuing from a node must
        // replace.
        val s = runBlocking {
            val id = (ServiceContainer.unified.createSession(CreateSessionRequest("旅途", "character")) as Resource.Success).data.id
            ServiceContainer.unified.appendMessage(id, Message(role = "user", content = "旧消息"))
            id
        }
        graph.addNode(PlotNode(id = "n1", sessionId = s, title = "王都之门", location = "王都", messages = turn("进城", "守卫拦住了你")))
        // n2 and n3 both hang off n1, giving 3 nodes and 2 branches; the header checked below also
        // expects a current line of 2 nodes.
        graph.addNode(PlotNode(id = "n2", sessionId = s, parentId = "n1", title = "集市", level = "turning", messages = turn("去集市", "集市很热闹")))
        graph.addNode(PlotNode(id = "n3", sessionId = s, parentId = "n1", title = "城堡", level = "ending", messages = turn("去城堡", "国王召见")))

        compose.activity.setContent { SelvoriaTheme { StoryGraphScreen(sessionId = s, onBack = {}) } }
        compose.waitUntil(15_000) { compose.onAllNodesWithText("集市").fetchSemanticsNodes().isNotEmpty() }
        // Header format: node count, branch count and length of the current line.
        compose.onNodeWithText("节点 3 · 分支 2 · 当前线 2").assertExists()

        // Node detail of a branch off the current line, with its messages; continue from it.
        compose.onNodeWithText("集市").performClick()
        compose.waitUntil(15_000) { compose.onAllNodesWithText("AI：集市很热闹").fetchSemanticsNodes().isNotEmpty() }
        compose.onNodeWithText("我：进城").assertExists()
        compose.onNodeWithText("切换分支").assertExists()
        // The first press asks to switch to this branch, and the second press, in that prompt,
        // applies it.
        compose.onNodeWithText("从这里继续").performClick()
        compose.onNodeWithText("切换到这条分支").assertExists()
        compose.onNodeWithText("从这里继续").performClick()
        // Continuing replaces the session's messages with those of n1 followed by n2, and n2
        // becomes the latest node.
        compose.waitUntil(15_000) { messages(s) == listOf("进城", "守卫拦住了你", "去集市", "集市很热闹") && graph.getLatestNode(s)?.id == "n2" }

        // The timeline shows the current line; roll back to its first node.
        compose.onNodeWithText("时间线").performClick()
        // The current line n1 → n2 gives two rollback buttons, and index 0 belongs to n1.
        compose.waitUntil(15_000) { compose.onAllNodesWithText("回退到这里").fetchSemanticsNodes().size == 2 }
        compose.onAllNodesWithText("回退到这里")[0].performClick()
        compose.onNodeWithText("回到这里").performClick()
        compose.waitUntil(15_000) { messages(s) == listOf("进城", "守卫拦住了你") && graph.getLatestNode(s)?.id == "n1" }

        // A node added meanwhile shows after a refresh.
        graph.addNode(PlotNode(id = "n4", sessionId = s, parentId = "n1", title = "酒馆", messages = turn("去酒馆", "酒馆里很吵")))
        compose.onNodeWithContentDescription("刷新").performClick()
        compose.waitUntil(15_000) {
            runCatching { compose.onNode(hasScrollToIndexAction()).performScrollToNode(hasText("酒馆")) }.isSuccess
        }

        // Mermaid: the WebView gets the diagram; a PNG from its JS bridge lands in Pictures/Selvoria.
        compose.onNodeWithText("Mermaid 图").performClick()
        compose.waitUntil(15_000) { compose.onAllNodesWithText("下载 PNG").fetchSemanticsNodes().isNotEmpty() }
        val web = shadowOf(shownWebView()!!)
        // The diagram arrives inside HTML, so the arrow is entity-escaped as --&gt;, and it must
        // include the new node 酒馆.
        assertTrue(web.lastLoadDataWithBaseURL.data.let { "graph TD" in it && "酒馆" in it && "n0 --&gt; n1" in it })
        val bridge = web.getJavascriptInterface("SelvoriaMermaid")
        // The bridge is called by reflection because only its runtime class exposes savePng; the
        // argument is a PNG data URL.
        bridge.javaClass.getMethod("savePng", String::class.java).invoke(bridge, "data:image/png;base64,iVBORw0KGgo=")
        val dir = File(compose.activity.getExternalFilesDir(Environment.DIRECTORY_PICTURES), "Selvoria")
        // 12 base64 characters with one padding character decode to 8 bytes, so the single saved
        // file must be exactly that size.
        compose.waitUntil(15_000) { compose.waitForIdle(); dir.listFiles()?.singleOrNull()?.readBytes()?.size == 8 }
    }
}
