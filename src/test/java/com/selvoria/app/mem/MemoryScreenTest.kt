/*
 * Seeds two characters with legacy memories and one memory file through ServiceContainer.unified.
 * It then drives MemoryScreen to group, filter, edit, expand, export and delete them, checking
 * each step through listMemories. The list is lazy, so listHas scrolls it to a matching node and
 * reports whether that worked, and top scrolls back before the chips and search field at its head
 * are used. Repository calls return Resource values that ok unwraps, failing the test with the
 * resource's text otherwise.
 */
package com.selvoria.app.mem

import androidx.activity.compose.setContent
import androidx.compose.ui.test.SemanticsNodeInteraction
import androidx.compose.ui.test.hasAnyAncestor
import androidx.compose.ui.test.hasContentDescription
import androidx.compose.ui.test.hasScrollToIndexAction
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.performScrollToIndex
import androidx.compose.ui.test.performScrollToNode
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTextInput
import androidx.compose.ui.test.performTextReplacement
import com.selvoria.app.MainActivity
import com.selvoria.app.ServiceContainer
import com.selvoria.app.data.model.LegacyMemory
import com.selvoria.app.data.repository.Resource
import com.selvoria.app.data.repository.createCharacter
import com.selvoria.app.data.repository.listMemories
import com.selvoria.app.data.repository.saveMemory
import com.selvoria.app.ui.screens.memory.MemoryScreen
import com.selvoria.app.ui.theme.SelvoriaTheme
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** The memory screen over memories of two characters stored through ServiceContainer.unified. */
@RunWith(RobolectricTestRunner::class)
class MemoryScreenTest {
    @get:Rule
    val compose = createAndroidComposeRule<MainActivity>()
    private val unified get() = ServiceContainer.unified

    @After
    fun close() = ServiceContainer.localRepository.db.close()

    /**
     * Any non-success, and a success carrying null data, throws an AssertionError whose message is
     * the resource's toString.
     */
    private fun <T> Resource<T>.ok(): T = (this as? Resource.Success)?.data ?: throw AssertionError("$this")
    /**
     * Returns false instead of throwing when nothing matches, so it serves both as a check and as
     * a scroll helper.
     */
    private fun listHas(text: String) =
        runCatching { compose.onNode(hasScrollToIndexAction()).performScrollToNode(hasText(text)) }.isSuccess
    private fun top() = compose.onNode(hasScrollToIndexAction()).performScrollToIndex(0)
    /**
     * Scrolls the item into view first so its icons are composed, then picks the icon described as
     * 删除 inside that item; the scroll's own result is not checked.
     */
    private fun deleteButtonOf(title: String): SemanticsNodeInteraction {
        listHas(title)
        return compose.onNode(hasContentDescription("删除") and hasAnyAncestor(hasText(title)))
    }
    /** Waits for [condition], letting Compose settle between checks (filters apply in the background). */
    private fun until(condition: () -> Boolean) = compose.waitUntil(20_000) { compose.waitForIdle(); condition() }
    /**
     * Blocks on the repository so it can be called from inside until conditions.
     */
    private fun memories() = runBlocking { unified.listMemories().ok() }

    @Test
    fun filesAndLegacyMemoriesAreFilteredEditedDeletedAndExported() {
        runBlocking {
            // Each character is created from a gson tree holding only its name, and the new id is
            // kept.
            val ella = unified.createCharacter(ServiceContainer.gson.toJsonTree(mapOf("name" to "艾拉"))).ok().id!!
            val luna = unified.createCharacter(ServiceContainer.gson.toJsonTree(mapOf("name" to "露娜"))).ok().id!!
            unified.saveMemory(LegacyMemory(characterId = ella, type = "long", title = "初遇", content = "在王都相遇", importance = 8)).ok()
            unified.saveMemory(LegacyMemory(characterId = ella, type = "short", title = "天气", content = "今天下雨")).ok()
            // Both entries share one memoryPath, so they form a single file titled 露娜的大事, in
            // createdAt order, and the second holds Markdown bold that the screen should render.
            for ((i, text) in listOf("第一件事", "**第二件事**").withIndex()) unified.saveMemory(LegacyMemory(
                characterId = luna, type = "long", category = "important_event", title = "露娜的大事",
                content = text, memoryPath = "luna/events.md", createdAt = "2024-01-0${i + 1}T00:00:00Z")).ok()
        }
        // Content is set only after seeding, so the first load sees all four memories.
        compose.activity.setContent { SelvoriaTheme { MemoryScreen(onBack = {}) } }
        until { listHas("初遇") }
        // The file's category and the two legacy types each show as their own group heading.
        assertTrue(listHas("重要事件") && listHas("长期记忆（旧版）") && listHas("短期记忆（旧版）"))

        // Edit a legacy memory.
        compose.onNodeWithText("初遇").performClick()
        compose.onNodeWithText("编辑记忆").assertExists()
        compose.onNode(hasSetTextAction() and hasText("内容")).performTextReplacement("在王都的集市相遇")
        compose.onNodeWithText("保存").performClick()
        // Saving an edit must replace the content and raise the row to version 2.
        until { memories().any { it.content == "在王都的集市相遇" && it.version == 2 } }

        // A file expands into its rendered Markdown.
        listHas("露娜的大事")
        compose.onNodeWithText("露娜的大事").performClick()
        // Expanded, the two entries are joined by a blank line with the bold markers rendered
        // away, so the text reads 第一件事, a blank line, then 第二件事.
        assertTrue(listHas("第一件事\n\n第二件事"))

        // Character chip, then search.
        top()
        // The chips sit above the list, hence the scroll to the top first; selecting 露娜 must hide
        // 艾拉's 初遇.
        compose.onNodeWithText("露娜").performClick()
        until { listHas("露娜的大事") && !listHas("初遇") }
        top()
        // 全部 clears the character chip, so the search for 下雨 below runs over both characters and
        // matches only 天气.
        compose.onNodeWithText("全部").performClick()
        compose.onNode(hasSetTextAction()).performTextInput("下雨")
        until { listHas("天气") && !listHas("初遇") && !listHas("露娜的大事") }
        top()
        // Clears the search so that the list is unfiltered again for the export and delete steps.
        compose.onNode(hasSetTextAction()).performTextReplacement("")

        // Export writes the legacy memories as JSON.
        compose.onNodeWithContentDescription("导出旧版记忆").performClick()
        compose.onNodeWithText("导出旧版记忆").performClick()
        until { compose.activity.cacheDir.listFiles { f -> f.name.startsWith("memory_export_") }!!.isNotEmpty() }
        // The export lands in cacheDir under the memory_export_ prefix; it must hold the edited
        // and the untouched legacy memory but nothing from the file.
        val exported = compose.activity.cacheDir.listFiles { f -> f.name.startsWith("memory_export_") }!!.single().readText()
        assertTrue(exported, "在王都的集市相遇" in exported && "今天下雨" in exported && "第一件事" !in exported)

        // Delete the file, then a legacy memory, each after its confirmation.
        deleteButtonOf("露娜的大事").performClick()
        // The file's delete asks for confirmation naming the file, and its 删除 button then
        // confirms.
        compose.onNodeWithText("确定删除记忆文件「露娜的大事」及其中的全部记忆吗？").assertExists()
        compose.onNodeWithText("删除").performClick()
        // Deleting the file removes every entry in it, leaving no memory with a path.
        until { memories().none { it.memoryPath != null } }
        deleteButtonOf("天气").performClick()
        compose.onNodeWithText("删除").performClick()
        // After the second deletion only the edited 初遇 remains.
        until { memories().size == 1 }
        assertEquals("初遇", memories().single().title)
    }
}
