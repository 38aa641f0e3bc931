/*
 * Exercises the skills, skill storage, tools and MCP server screens in MainActivity. Results are
 * checked in the local database, the skill file storage and the MCP runtime, all reached through
 * ServiceContainer.localRepository. Screens are swapped in with show, form fields are filled by
 * label through field, and waitFor polls the semantics tree because the screens update from
 * background coroutines. Network parts run on local servers bound to a free port and stopped in
 * finally or by use, and the database is closed after every test.
 */
package com.selvoria.app.extensions

import androidx.activity.compose.setContent
import androidx.compose.runtime.Composable
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.isToggleable
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onFirst
import androidx.compose.ui.test.onLast
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTextInput
import com.selvoria.app.MainActivity
import com.selvoria.app.R
import com.selvoria.app.ServiceContainer
import com.selvoria.app.data.local.AppMode
import com.selvoria.app.data.model.Skill
import com.selvoria.app.ui.screens.extensions.McpServersScreen
import com.selvoria.app.ui.screens.extensions.SkillStorageScreen
import com.selvoria.app.ui.screens.extensions.SkillsScreen
import com.selvoria.app.ui.screens.extensions.ToolsScreen
import com.selvoria.app.ui.theme.SelvoriaTheme
import com.selvoria.stubs.BackendServer
import com.selvoria.stubs.McpServer
import kotlinx.coroutines.runBlocking
import com.sun.net.httpserver.HttpServer
import java.io.ByteArrayOutputStream
import java.net.InetSocketAddress
import java.util.zip.ZipEntry
import java.util.zip.ZipOutputStream
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** Skills, tools and MCP servers, clicked through their screens inside MainActivity. */
@RunWith(RobolectricTestRunner::class)
class SkillsToolsMcpTest {
    @get:Rule
    val compose = createAndroidComposeRule<MainActivity>()

    /**
     * A getter rather than a stored value, so each access reads whatever repository
     * ServiceContainer holds at that moment.
     */
    private val repo get() = ServiceContainer.localRepository

    @After
    fun close() = repo.db.close()

    private fun text(id: Int, vararg args: Any) = compose.activity.getString(id, *args)

    private fun show(content: @Composable () -> Unit) {
        compose.runOnUiThread { compose.activity.setContent { SelvoriaTheme(content) } }
        compose.waitForIdle()
    }

    /**
     * Finds the editable node carrying the label text and types value into it; typing adds to any
     * text already present.
     */
    private fun field(label: Int, value: String) =
        compose.onNode(hasSetTextAction() and hasText(text(label))).performTextInput(value)

    /** The screens answer through coroutines off the main thread: wait for what they show. */
    private fun waitFor(text: String) =
        compose.waitUntil(20_000) { compose.waitForIdle(); compose.onAllNodes(hasText(text)).fetchSemanticsNodes().isNotEmpty() }

    private fun click(id: Int) {
        compose.onNodeWithText(text(id)).performClick()
        compose.waitForIdle()
    }

    /**
     * Creates a skill from the form, then opens its storage and checks the file groups and the
     * content of SKILL.md.
     */
    @Test
    fun skillIsCreatedThenItsFilesShowGroupedByType() = runBlocking {
        // Captures the skill passed to onViewSkill, so the test can check which skill the storage
        // button targeted.
        var viewed: Skill? = null
        show { SkillsScreen(onBack = {}, onViewSkill = { viewed = it }) }
        compose.onNodeWithContentDescription(text(R.string.skills_new)).performClick()
        field(R.string.skills_name_label, "旅行指南")
        field(R.string.skills_markdown_label, "# 旅行指南\n先订火车票")
        field(R.string.skills_reference_label, "车次表")
        click(R.string.common_save)
        // Waiting for the open-storage button lets the save finish before storage is read, and
        // readFile with only the skill name must return the markdown body.
        waitFor(text(R.string.skill_open_storage))
        assertEquals("# 旅行指南\n先订火车票", repo.localSkillStorage!!.readFile("旅行指南"))

        click(R.string.skill_open_storage)
        assertEquals("旅行指南", viewed?.name)
        show { SkillStorageScreen(skillId = "旅行指南", onBack = {}) }
        // The reference text was saved as a second file, so the core and reference groups each
        // count one.
        waitFor(text(R.string.skill_file_group_core) + " (1)")
        compose.onNodeWithText(text(R.string.skill_file_group_reference) + " (1)").assertExists()
        // Opening SKILL.md must show its full content, newline included, as one text node.
        compose.onNodeWithText("SKILL.md").performClick()
        waitFor("# 旅行指南\n先订火车票")
    }

    /**
     * Builds a skills zip in memory, serves it locally and installs it from its URL through the
     * screen.
     */
    @Test
    fun aZipOfSkillsIsInstalledFromItsAddress() = runBlocking {
        // Two skill folders: a has frontmatter with a name and description plus a reference file,
        // while b has only a heading, and the test expects b to be listed under its folder name.
        val zip = ByteArrayOutputStream().also { out ->
            ZipOutputStream(out).use { z ->
                mapOf("pack/a/SKILL.md" to "---\nname: 翻译助手\ndescription: 中英互译\n---\n先看语境", "pack/a/reference.md" to "术语表", "pack/b/SKILL.md" to "# 摘要")
                    .forEach { (path, body) -> z.putNextEntry(ZipEntry(path)); z.write(body.toByteArray()) }
            }
        }.toByteArray()
        // Port 0 lets the OS choose a free port, which the URL typed below reads back.
        val server = HttpServer.create(InetSocketAddress("127.0.0.1", 0), 0).apply {
            createContext("/skills.zip") { it.sendResponseHeaders(200, zip.size.toLong()); it.responseBody.use { b -> b.write(zip) } }
            start()
        }
        try {
            show { SkillsScreen(onBack = {}, onViewSkill = {}) }
            compose.onNodeWithContentDescription(text(R.string.skills_install)).performClick()
            field(R.string.skills_install_url, "http://127.0.0.1:${server.address.port}/skills.zip")
            // With the install dialog open, more than one node carries the install label, and the
            // last one is pressed as the confirm button.
            compose.onAllNodesWithText(text(R.string.skills_install)).onLast().performClick()
            waitFor("翻译助手")
            waitFor("b")
            // The description comes from the frontmatter and the reference file is stored under
            // the skill's frontmatter name, not under its folder name a.
            assertEquals("中英互译", repo.db.skillDao().getByName("翻译助手")!!.description)
            assertEquals("术语表", repo.localSkillStorage!!.readFile("翻译助手", "reference.md"))
        } finally {
            // Stopped in finally so a failed wait does not leave the server bound.
            server.stop(0)
        }
    }

    /**
     * Creates a tool, switches it off and deletes it, checking the database after each step.
     */
    @Test
    fun toolIsCreatedToggledAndDeleted() = runBlocking {
        show { ToolsScreen(onBack = {}) }
        compose.onNodeWithContentDescription(text(R.string.tools_new)).performClick()
        field(R.string.tools_name_label, "查天气")
        field(R.string.tools_description_label, "按城市查天气")
        click(R.string.common_save)
        waitFor("按城市查天气")
        // A newly saved tool is stored as enabled.
        assertEquals(listOf("查天气" to true), repo.db.toolDao().listAll().map { it.name to it.enabled })

        // The first toggleable node is the switch of the only tool on the screen.
        compose.onAllNodes(isToggleable()).onFirst().performClick()
        // Polls the database itself because the toggle is saved in the background; runBlocking is
        // needed because the DAO call suspends inside a plain condition.
        compose.waitUntil(15_000) { runBlocking { !repo.db.toolDao().listAll().single().enabled } }

        // The first delete press opens a confirmation, and the last delete-labelled node is its
        // confirm button.
        click(R.string.common_delete)
        compose.onAllNodesWithText(text(R.string.common_delete)).onLast().performClick()
        waitFor(text(R.string.tools_empty_title))
        assertEquals(0, repo.db.toolDao().listAll().size)
    }

    /**
     * Not wrapped in runBlocking because nothing here suspends; use shuts the backend down when
     * the block ends.
     */
    @Test
    fun aFailedFirstLoadOfToolsShowsItsErrorWithARetry() {
        // Server mode without a sign-in: the backend refuses the list.
        BackendServer(0, mapOf("alice" to "secret")).use { backend ->
            ServiceContainer.prefs.serverUrl = backend.baseUrl()
            // Server mode makes the screen ask the backend at serverUrl for tools, which fails
            // without a session and brings up the retry action.
            ServiceContainer.prefs.setAppMode(AppMode.SERVER)
            show { ToolsScreen(onBack = {}) }
            waitFor(text(R.string.common_retry))
        }
    }

    /**
     * Adds an MCP server pointing at a local MCP server, tests it to list its tools, then checks
     * connect and disconnect in the runtime.
     */
    @Test
    fun mcpStandInConnectsAndItsToolsShow() = runBlocking {
        McpServer(0).use { mcp ->
            show { McpServersScreen(onBack = {}) }
            compose.onNodeWithContentDescription(text(R.string.mcp_new)).performClick()
            field(R.string.mcp_name_label, "stub")
            field(R.string.mcp_url_label, mcp.mcpUrl())
            click(R.string.common_save)
            // The saved URL appearing in the list confirms the row exists before it is tested.
            waitFor(mcp.mcpUrl())

            click(R.string.mcp_test)
            // Tools are listed as bullet lines, add and echo, so the count shown below is 2.
            waitFor("• add")
            compose.onNodeWithText("• echo").assertExists()
            click(R.string.common_close)
            // After the test dialog closes, the row reports connected with two tools, and the
            // runtime below confirms the connection stayed open.
            waitFor(text(R.string.mcp_connected) + " · " + text(R.string.mcp_tool_count, 2))
            // single() also checks that only one server row was stored.
            val id = repo.db.mcpServerDao().listAll().single().id
            assertEquals(true, repo.localMcpRuntime.isConnected(id))

            click(R.string.mcp_disconnect)
            // The tool count stays at 2 after disconnecting, while the runtime no longer reports
            // the id as connected.
            waitFor(text(R.string.mcp_disconnected) + " · " + text(R.string.mcp_tool_count, 2))
            assertEquals(false, repo.localMcpRuntime.isConnected(id))
        }
    }
}
