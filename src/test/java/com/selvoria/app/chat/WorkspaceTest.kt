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
import com.selvoria.app.ServiceContainer
import com.selvoria.app.data.local.LocalWorkspaceStorage
import com.selvoria.app.ui.screens.chat.WorkspaceScreen
import com.selvoria.app.ui.theme.SelvoriaTheme
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import java.io.File

/** The workspace screen (local mode) over the session's workspace folder that the agent's tools use too. */
@RunWith(RobolectricTestRunner::class)
class WorkspaceTest {
    @get:Rule
    val compose = createAndroidComposeRule<MainActivity>()

    @After
    fun close() = ServiceContainer.localRepository.db.close()

    private fun has(text: String) = compose.onAllNodes(hasText(text)).fetchSemanticsNodes().isNotEmpty()

    @Test
    fun filesAreListedUploadedPreviewedAndDeleted() {
        val ws = LocalWorkspaceStorage.resolve(compose.activity.filesDir, "s1")!!
        File(ws, "docs").mkdirs()
        File(ws, "docs/notes.txt").writeText("工作区笔记")
        var left = 0
        compose.activity.setContent { SelvoriaTheme { WorkspaceScreen("s1", onBack = { left++ }) } }
        compose.waitUntil(5_000) { has("docs") }
        compose.onNodeWithText("docs").performClick()
        compose.waitUntil(5_000) { has("notes.txt") }
        compose.onNodeWithText("工作区 / docs").assertExists()

        // Upload through the system picker: the file lands in the open folder.
        val picked = File(compose.activity.cacheDir, "upload.txt").apply { writeText("上传的内容") }
        compose.onNodeWithContentDescription("上传").performClick()
        val shadow = shadowOf(compose.activity)
        shadow.receiveResult(shadow.nextStartedActivityForResult.intent, Activity.RESULT_OK, Intent().setData(Uri.fromFile(picked)))
        compose.waitUntil(5_000) { has("upload.txt") }
        assertEquals("上传的内容", File(ws, "docs/upload.txt").readText())

        // Preview shows the text in the app.
        compose.onNode(hasContentDescription("预览") and hasAnyAncestor(hasText("notes.txt"))).performClick()
        compose.waitUntil(5_000) { has("工作区笔记") }
        compose.onNodeWithContentDescription("关闭").performClick()

        // Delete after the confirmation.
        compose.onNode(hasContentDescription("删除") and hasAnyAncestor(hasText("upload.txt"))).performClick()
        compose.onNodeWithText("删除").performClick()
        compose.waitUntil(5_000) { !has("upload.txt") }
        assertEquals(false, File(ws, "docs/upload.txt").exists())

        // Back climbs to the root first, then leaves the screen.
        compose.onNodeWithContentDescription("返回").performClick()
        compose.waitUntil(5_000) { has("docs") && !has("notes.txt") }
        compose.onNodeWithContentDescription("返回").performClick()
        assertEquals(1, left)
    }
}
