/*
 * Drives the workspace screen and the chat's file picker under Robolectric. Each check looks at
 * both the UI and the real files in the folder that LocalWorkspaceStorage.resolve returns for
 * session s1. The first test hosts WorkspaceScreen alone and walks through listing, upload,
 * preview, delete and back. The second goes through ChatDriver and checks that a picked file is
 * copied into the workspace and becomes either a text reference or an image attachment. The system
 * picker never runs: the test answers the recorded intent with a file Uri.
 */
package com.selvoria.app.chat

import android.app.Activity
import android.content.Intent
import android.net.Uri
import androidx.activity.compose.setContent
import androidx.compose.ui.test.hasAnyAncestor
import androidx.compose.ui.test.hasContentDescription
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import com.selvoria.app.MainActivity
import com.selvoria.app.R
import com.selvoria.app.ServiceContainer
import com.selvoria.app.data.local.LocalWorkspaceStorage
import com.selvoria.app.ui.screens.chat.WorkspaceScreen
import com.selvoria.app.ui.theme.SelvoriaTheme
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import org.robolectric.Shadows.shadowOf
import java.io.File

/** The workspace screen (local mode) over the session's workspace folder that the agent's tools use too. */
@RunWith(RobolectricTestRunner::class)
// A phone-sized screen: the chat's action panel does not fit Robolectric's default 470dp height.
@Config(qualifiers = "w411dp-h891dp")
class WorkspaceTest {
    @get:Rule
    val compose = createAndroidComposeRule<MainActivity>()

    /**
     * ChatDriver wraps this compose rule, so it is built after it, and close() releases it after
     * each test.
     */
    private val d = ChatDriver(compose)

    @After
    fun close() = d.close()

    /**
     * True when any semantics node shows the text, used as the condition for waitUntil because
     * listing and copying finish asynchronously.
     */
    private fun has(text: String) = compose.onAllNodes(hasText(text)).fetchSemanticsNodes().isNotEmpty()

    @Test
    fun filesAreListedUploadedPreviewedAndDeleted() {
        // The files are seeded before the screen is composed, so the first listing already
        // contains docs.
        val ws = LocalWorkspaceStorage.resolve(compose.activity.filesDir, "s1")!!
        File(ws, "docs").mkdirs()
        File(ws, "docs/notes.txt").writeText("工作区笔记")
        var left = 0
        // Replaces MainActivity's content with the screen alone, and onBack only counts calls, so
        // the test can tell when the screen would be left.
        compose.activity.setContent { SelvoriaTheme { WorkspaceScreen("s1", onBack = { left++ }) } }
        compose.waitUntil(15_000) { has("docs") }
        compose.onNodeWithText("docs").performClick()
        compose.waitUntil(15_000) { has("notes.txt") }
        // The header shows the path of the open folder, which is where the upload below must land.
        compose.onNodeWithText("工作区 / docs").assertExists()

        // Upload through the system picker: the file lands in the open folder.
        val picked = File(compose.activity.cacheDir, "upload.txt").apply { writeText("上传的内容") }
        compose.onNodeWithContentDescription("上传").performClick()
        val shadow = shadowOf(compose.activity)
        // The shadow holds the intent that the upload button started, and answering it with
        // RESULT_OK and a Uri in cacheDir stands in for the user's choice.
        shadow.receiveResult(shadow.nextStartedActivityForResult.intent, Activity.RESULT_OK, Intent().setData(Uri.fromFile(picked)))
        compose.waitUntil(15_000) { has("upload.txt") }
        // Reads from docs rather than the workspace root, which shows that the copy goes into the
        // folder that is open.
        assertEquals("上传的内容", File(ws, "docs/upload.txt").readText())

        // Preview shows the text in the app.
        compose.onNode(hasContentDescription("预览") and hasAnyAncestor(hasText("notes.txt"))).performClick()
        compose.waitUntil(15_000) { has("工作区笔记") }
        compose.onNodeWithContentDescription("关闭").performClick()

        // Delete after the confirmation.
        compose.onNode(hasContentDescription("删除") and hasAnyAncestor(hasText("upload.txt"))).performClick()
        // The icon click only opens the confirmation, and this click matches the dialog's button
        // by its text, which the row icon lacks.
        compose.onNodeWithText("删除").performClick()
        compose.waitUntil(15_000) { !has("upload.txt") }
        assertEquals(false, File(ws, "docs/upload.txt").exists())

        // Back climbs to the root first, then leaves the screen.
        compose.onNodeWithContentDescription("返回").performClick()
        // The first back only leaves docs: the root lists docs again, notes.txt is gone and left
        // is still 0.
        compose.waitUntil(15_000) { has("docs") && !has("notes.txt") }
        compose.onNodeWithContentDescription("返回").performClick()
        assertEquals(1, left)
    }

    @Test
    fun aPickedFileIsUploadedToTheWorkspaceAndReferencedByTheMessage() {
        d.open()
        val shadow = shadowOf(compose.activity)
        // Each pick opens the panel, chooses send-file, answers the picker and closes the panel,
        // so the next pick starts from the same state.
        fun pick(file: File) {
            compose.onNodeWithContentDescription("展开面板").performClick()
            d.click(d.str(R.string.chat_send_file))
            shadow.receiveResult(shadow.nextStartedActivityForResult.intent, Activity.RESULT_OK, Intent().setData(Uri.fromFile(file)))
            compose.onNodeWithContentDescription("收起面板").performClick()
        }
        // The test expects the chat that d.open() shows to use session s1's workspace folder.
        val ws = LocalWorkspaceStorage.resolve(compose.activity.filesDir, "s1")!!

        // A text file becomes a reference in the input, then in the sent message.
        pick(File(compose.activity.cacheDir, "plan.txt").apply { writeText("周末计划") })
        compose.waitUntil(15_000) { File(ws, "plan.txt").isFile }
        d.waitFor("[文件：plan.txt]")
        compose.onNodeWithContentDescription("发送").performClick()
        // The stored user message is exactly the reference, with none of the file's text inlined.
        compose.waitUntil(15_000) { d.stored().any { it.role == "user" && it.content == "[文件：plan.txt]" } }

        // An image waits above the input as an attachment and goes to the model with the message.
        pick(File(compose.activity.cacheDir, "cat.png").apply { writeBytes(byteArrayOf(0x89.toByte(), 0x50, 0x4E, 0x47)) })
        // Both the copy and the attachment chip must be in place before sending, otherwise the
        // message could go without the image.
        compose.waitUntil(15_000) { File(ws, "cat.png").isFile && compose.onAllNodes(hasContentDescription("移除附件")).fetchSemanticsNodes().isNotEmpty() }
        d.send("看看这张")
        // Two assistant replies are expected: one for the plan.txt message and one for this
        // message.
        compose.waitUntil(15_000) { d.stored().count { it.role == "assistant" } == 2 }
        // lastMessages() holds the messages of the latest request to the model, and the last user
        // entry among them is the one just sent.
        val sent = d.f.lastMessages().last { it["role"] == "user" }["content"].toString()
        // sent doubles as the failure message, so a failing run prints what the model received.
        assertTrue(sent, "【附件: cat.png】" in sent)
    }
}
