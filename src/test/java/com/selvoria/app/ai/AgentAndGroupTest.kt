/*
 * Runs agent-mode and group-mode sessions through AiFixture chat turns against the stub model
 * server, then checks the message store, the realtime events and the MCP server rows. The agent
 * test gives one session an HTTP MCP server, a stored skill and the sandbox exec tool, and sends
 * prompts that make the stub model call each one in turn. While the exec turn runs, a coroutine
 * approves its confirmation requests. The stdio test hands a shell script to the MCP runtime as a
 * server, and the group tests check speaker order and addressing a member by name.
 */
package com.selvoria.app.ai

import com.selvoria.app.data.local.db.LocalMcpServerEntity
import com.selvoria.app.data.local.db.LocalSkillEntity
import com.selvoria.app.data.remote.RealtimeEvent
import com.selvoria.stubs.McpServer
import kotlinx.coroutines.CoroutineStart
import kotlinx.coroutines.launch
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import java.io.File

/** Agent sessions with their tools (MCP, skill, sandbox) and group sessions, each a local chat turn. */
@RunWith(RobolectricTestRunner::class)
class AgentAndGroupTest {
    /**
     * Each test instance gets its own fixture; the After method closes the fixture's model server
     * and the repository database.
     */
    private val f = AiFixture()

    @After
    fun close() = f.close()

    /**
     * Reads the last stored message of the session and fails unless it is the assistant's, so the
     * content checked afterwards is always a reply.
     */
    private suspend fun lastReply(sessionId: String) = f.repo.messageDao.listBySession(sessionId).last().also { assertEquals("assistant", it.role) }.content

    @Test
    fun agentCallsAnMcpToolASkillToolAndASandboxCommandAndUsesTheResults() = runBlocking {
        // use closes the MCP server when the block ends, including when an assertion fails.
        McpServer(0).use { mcp ->
            f.model("m1", "stub-chat")
            f.session("a1", mode = "agent")
            // autoConnect is set, so the agent turn connects the server itself; the test never
            // calls connect, yet finds the row connected with two tools afterwards.
            f.repo.db.mcpServerDao().upsert(LocalMcpServerEntity("srv", "stub", url = mcp.mcpUrl(), autoConnect = true, createdAt = AiFixture.NOW))
            // The skill needs both its markdown saved through local skill storage and a database
            // row under the same name; the skill_read turn below must return the saved text.
            f.repo.localSkillStorage!!.save("旅行指南", "# 旅行指南\n先订火车票，再订酒店", "")
            f.repo.db.skillDao().upsert(LocalSkillEntity("sk", "旅行指南", createdAt = AiFixture.NOW))

            val first = f.chat("a1", "请调用 add a=2 b=3")
            // Exactly one tools/call reached the MCP server during the turn.
            assertEquals(1, mcp.toolCallCount())
            // The stub model's reply repeats the tool result it was handed, so this JSON is what
            // the agent fed back from the MCP add call: 2 and 3 gave 5.
            assertEquals("回复：工具结果：{\"success\":true,\"content\":\"5\"}", lastReply("a1"))
            val server = f.repo.db.mcpServerDao().getById("srv")!!
            assertEquals(true to 2, server.connected to server.toolCount)
            // The last thinking-card update holds the full step list of the turn: prepare, then
            // the tool call, then done.
            val card = first.filterIsInstance<RealtimeEvent.ThinkingCardUpdate>().last().card
            assertEquals(listOf("prepare", "tool", "done"), card.steps.map { it.step })
            // The cards are also stored with the session's first message, and they name the tool
            // in its prefixed form built from the server name stub and the tool add.
            assertTrue(f.repo.messageDao.listBySession("a1").first().thinkingCards!!.contains("mcp__stub__add"))

            f.chat("a1", "请调用 skill_read name=旅行指南")
            assertTrue(lastReply("a1"), "先订火车票" in lastReply("a1"))

            // UNDISPATCHED runs the collector up to its first suspension at once, so it is
            // subscribed before the exec turn emits its confirmation request and cannot miss it.
            val approver = launch(start = CoroutineStart.UNDISPATCHED) {
                // Each confirmation request is approved by its own session and request id.
                f.repo.execConfirmationEvents.collect { f.repo.localExecAuthorizationManager.resolve(it.sessionId, it.requestId, approved = true) }
            }
            f.chat("a1", "调用 exec command=\"echo 你好 > note.txt\"")
            // The collector never completes on its own, so it must be cancelled, or runBlocking
            // would not return.
            approver.cancel()
            // The command ran in the session's own workspace, workspaces/<sessionId> under
            // filesDir; trim drops the newline that echo writes.
            assertEquals("你好", File(f.repo.appContext!!.filesDir, "workspaces/a1/note.txt").readText().trim())
            // The tool result handed back to the model includes an exit_code field, which the
            // stub's reply repeats.
            assertTrue(lastReply("a1"), "exit_code" in lastReply("a1"))
        }
    }

    @Test
    fun stdioMcpServerConnectsAndAnswersAToolCall() = runBlocking {
        // A stdio MCP server in sh: it answers initialize, tools/list and one tools/call in order.
        val script = File(f.repo.appContext!!.cacheDir, "mcp.sh").apply {
            // Each read consumes one request line. The second read takes the client's initialized
            // notification, which gets no answer. Before the tools/call result the script sends a
            // server notification without an id, which the client has to pass over.
            writeText(
                """
                read l; echo '{"jsonrpc":"2.0","id":1,"result":{"protocolVersion":"2025-03-26"}}'
                read l
                read l; echo '{"jsonrpc":"2.0","id":2,"result":{"tools":[{"name":"ping","description":"连通测试"}]}}'
                read l; echo '{"jsonrpc":"2.0","method":"notifications/message"}'; echo '{"jsonrpc":"2.0","id":3,"result":{"content":[{"type":"text","text":"pong"}]}}'
                """.trimIndent() + "\n"
            )
        }
        // transport stdio with command sh and the script path as the only entry of argsJson makes
        // the runtime run sh on the script.
        val server = LocalMcpServerEntity("io", "本地 io", transport = "stdio", command = "sh", argsJson = """["${script.path}"]""", createdAt = AiFixture.NOW)
        f.repo.db.mcpServerDao().upsert(server)

        // connect returns the number of tools the server listed: one here.
        assertEquals(1, f.repo.localMcpRuntime.connect(server))
        val tools = f.repo.localMcpRuntime.getOpenAiToolDefinitions(setOf("io"))
        @Suppress("UNCHECKED_CAST")
        val name = (tools.single()["function"] as Map<String, Any>)["name"]
        // The function name is built from the server's display name with each disallowed character
        // made an underscore. The two CJK characters and the space give ___io, so mcp__ + ___io +
        // __ping yields five underscores in a row.
        assertEquals("mcp_____io__ping", name)
        // callTool takes the prefixed name and returns a success flag with the text content; the
        // notification sent before the result is not taken for the answer to id 3.
        assertEquals(mapOf("success" to true, "content" to "pong"), f.repo.localMcpRuntime.callTool(name.toString(), emptyMap()))
        f.repo.localMcpRuntime.disconnect("io")
        // disconnect also writes connected = false to the server row.
        assertEquals(false, f.repo.db.mcpServerDao().getById("io")!!.connected)
    }

    @Test
    fun groupRoundLetsEachSpeakerAnswerInTurn() = runBlocking {
        f.model("m1", "stub-chat")
        f.character("c1", "阿澄")
        f.character("c2", "白鹭")
        f.session("g1", mode = "group", characterIds = """["c1","c2"]""")

        val events = f.chat("g1", "大家好")

        // One ReplyPostProcessed carries both replies in speaker order; the second reply carries
        // the first speaker's answer, tagged with that speaker's name.
        assertEquals(listOf("回复：大家好", "回复：【阿澄】回复：大家好"), events.filterIsInstance<RealtimeEvent.ReplyPostProcessed>().single().replies)
        // Each speaker's reply streams on its own, hence one StreamEnd per speaker.
        assertEquals(2, events.count { it is RealtimeEvent.StreamEnd })
        // The final request to the model ends with a message naming the character whose turn it
        // is.
        assertTrue("轮到「白鹭」" in f.lastMessages().last()["content"].toString())
        // Stored assistant messages record their speaker in sender, in the order they spoke.
        assertEquals(listOf("c1", "c2"), f.repo.messageDao.listBySession("g1").filter { it.role == "assistant" }.map { it.sender })
        val session = f.repo.sessionDao.getById("g1")!!
        // After one round, the session row keeps the last speaker as the active one and a turn
        // count of 1.
        assertEquals("c2" to 1, session.groupActiveSpeaker to session.groupTurnCount)
    }

    @Test
    fun namingAGroupMemberLetsOnlyThatMemberAnswer() = runBlocking {
        f.model("m1", "stub-chat")
        f.character("c1", "阿澄")
        f.character("c2", "白鹭")
        f.session("g1", mode = "group", characterIds = """["c1","c2"]""")

        // Starting the message with a member's name makes only that member reply.
        f.chat("g1", "白鹭，今天去哪")

        // Only c2 replied; c1 stored no assistant message.
        assertEquals(listOf("c2"), f.repo.messageDao.listBySession("g1").filter { it.role == "assistant" }.map { it.sender })
    }
}
