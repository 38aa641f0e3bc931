/*
 * Runs single-character chat turns through chatWithPipeline against the stub model server and
 * checks streamed events, stored messages, token-usage records, hooks and failover health. Each
 * test seeds models, then a character and a session, runs one turn and reads back the database,
 * the last request the server got or the failover health store. The model names steer the stub
 * server: stub-chat answers by echoing the user text, and names such as fail-500 answer with that
 * HTTP status. A chunk delay slows streaming so that a stop can land mid-reply.
 */
package com.selvoria.app.ai

import com.selvoria.app.data.local.chatWithPipeline
import com.selvoria.app.data.local.db.LocalCharacterMemoryEntity
import com.selvoria.app.data.local.db.LocalHookEntity
import com.selvoria.app.data.local.db.LocalWorldBookEntity
import com.selvoria.app.data.local.db.LocalWorldBookEntryEntity
import com.selvoria.app.data.local.readTokenUsageRecordsReconciled
import com.selvoria.app.data.remote.RealtimeEvent
import kotlinx.coroutines.CoroutineStart
import kotlinx.coroutines.async
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.flow.onEach
import kotlinx.coroutines.flow.toList
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.withTimeout
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** A local-mode chat turn with a character, through chatWithPipeline and aiPipeline, against the model stand-in. */
@RunWith(RobolectricTestRunner::class)
class LocalChatTurnTest {
    private val f = AiFixture()

    @After
    fun close() = f.close()

    private suspend fun characterSession() {
        f.character("c1", "阿澄")
        f.session("s1", characterId = "c1")
    }

    @Test
    fun turnStreamsTheReplyStoresItAndRecordsTokenUsage() = runBlocking {
        // reasoning = true marks the model as supporting reasoning, so thinking text arrives as
        // ReasoningChunk events and is stored as reasoningContent.
        f.model("m1", "stub-chat", reasoning = true)
        characterSession()
        f.repo.worldBookDao.upsert(LocalWorldBookEntity("wb", "设定集", characterId = "c1", createdAt = AiFixture.NOW, updatedAt = AiFixture.NOW))
        // The world book belongs to c1, and only entries whose keys occur in the user text are
        // injected: e1's key is in the message, e2's is not.
        f.repo.worldBookDao.upsertEntry(LocalWorldBookEntryEntity("e1", "wb", keys = "生日", content = "这个世界过生日要吃长寿面"))
        f.repo.worldBookDao.upsertEntry(LocalWorldBookEntryEntity("e2", "wb", keys = "下雨", content = "雨天设定"))
        // A stored memory of c1 about the local user, keyed on the same word as the message, whose
        // text the system prompt must carry.
        f.repo.db.memoryDao().upsert(LocalCharacterMemoryEntity("mem", "c1", "local-user", "fact", "fact", "生日", "对方的生日是三月五日", "", 5, createdAt = AiFixture.NOW))

        val events = f.chat("s1", "你记得我的生日吗")

        assertEquals("回复：你记得我的生日吗", events.filterIsInstance<RealtimeEvent.StreamChunk>().joinToString("") { it.chunk })
        // More than one chunk shows that the reply was streamed, not delivered whole.
        assertTrue(events.filterIsInstance<RealtimeEvent.StreamChunk>().size > 1)
        assertTrue(events.any { it is RealtimeEvent.ReasoningChunk })
        assertTrue(events.any { it is RealtimeEvent.StreamEnd })
        // The first message of the request the server got is the system prompt built for the turn:
        // character, matched world-book entry and memory, and no unmatched entry.
        val system = f.lastMessages().first()["content"].toString()
        assertTrue(system, "阿澄" in system && "长寿面" in system && "三月五日" in system && "雨天" !in system)

        // The first two stored messages are the user's message and then the reply.
        val (user, reply) = f.repo.messageDao.listBySession("s1")
        assertEquals("user" to "你记得我的生日吗", user.role to user.content)
        assertEquals(listOf("assistant", "回复：你记得我的生日吗", "模型m1"), listOf(reply.role, reply.content, reply.model))
        assertTrue(reply.reasoningContent!!.startsWith("思考："))
        // The reconciled usage ledger holds one chat-scene record for this turn, keyed by session,
        // model and the reply message's id as request id.
        val record = f.repo.readTokenUsageRecordsReconciled().single { it["scene"].asString == "chat" }
        assertEquals(listOf("s1", "m1", reply.id), listOf("session_id", "model_id", "request_id").map { record[it].asString })
        assertEquals(reply.inputTokens, record["prompt_tokens"].asInt)
        // total_tokens is the stored reply's input plus output tokens; for example, 20 in and 10
        // out give 30.
        assertEquals(reply.outputTokens!! + reply.inputTokens!!, record["total_tokens"].asInt)
        // inputPrice is 1.0 on every fixture model, so any prompt tokens give a positive input
        // cost.
        assertTrue(record["input_cost"].asDouble > 0)
        assertEquals("回复：你记得我的生日吗", f.repo.sessionDao.getById("s1")!!.lastMessage)
    }

    @Test
    fun failoverMovesToTheSecondModelWhenTheFirstAnswers500() = runBlocking {
        // bad at priority 0 is tried first and answers 500; good at priority 1 takes over.
        f.model("bad", "fail-500", priority = 0)
        f.model("good", "stub-chat", priority = 1)
        characterSession()

        val events = f.chat("s1", "你好")

        assertEquals("回复：你好", events.filterIsInstance<RealtimeEvent.StreamChunk>().joinToString("") { it.chunk })
        // The failing model got exactly one request: after the 500 the turn moved on instead of
        // asking it again.
        assertEquals(1, f.server.requestCount("fail-500"))
        assertEquals("模型good", f.repo.messageDao.listBySession("s1").last().model)
        val health = f.repo.failoverHealthStore.get("bad")!!
        // One failure was recorded: one consecutive failure, code 500, and one failure today.
        assertEquals(listOf(1, 500, 1), listOf(health.consecutiveFailures, health.lastFailureCode, health.dailyFailures))
        // Only the attempt that succeeded wrote a usage record.
        assertEquals("good", f.repo.readTokenUsageRecordsReconciled().single()["model_id"].asString)
    }

    @Test
    fun aModelCoolingDownAfterThreeFailuresIsTriedLast() = runBlocking {
        f.model("bad", "fail-503", priority = 0)
        f.model("good", "stub-chat", priority = 1)
        characterSession()
        // Three recorded failures put bad into cooldown, so it goes to the end of the queue; good
        // answers first, so bad gets no request at all.
        repeat(3) { f.repo.failoverHealthStore.recordFailure("bad", 503) }

        f.chat("s1", "在吗")

        assertEquals(0, f.server.requestCount("fail-503"))
        assertEquals("模型good", f.repo.messageDao.listBySession("s1").last().model)
        // bad was never tried, so nothing ended its cooldown.
        assertTrue(f.repo.failoverHealthStore.isCoolingDown("bad"))
    }

    @Test
    fun allModelsFailingEndsTheTurnWithAnError() = runBlocking {
        f.model("bad", "fail-502")
        characterSession()

        val events = f.chat("s1", "你好")

        // With its only model failing, the turn emits one Error event whose message names the
        // status code.
        assertTrue(events.filterIsInstance<RealtimeEvent.Error>().single().message.contains("502"))
        // A failed turn still ends with ReplyPostProcessed as its last event.
        assertTrue(events.last() is RealtimeEvent.ReplyPostProcessed)
        // No assistant message is stored; the user's message alone remains.
        assertEquals(listOf("user"), f.repo.messageDao.listBySession("s1").map { it.role })
    }

    @Test
    fun beforeTurnHookInjectsIntoThePromptAndNotifies() = runBlocking {
        f.model("m1", "stub-chat")
        characterSession()
        // h1 fires on c1's before-turn event only when energy is at least 50. It has two actions:
        // inject text into the prompt, and notify with a {{mood}} placeholder.
        f.repo.db.hookDao().upsert(LocalHookEntity(
            id = "h1", name = "提醒", event = "character.before_turn.finished", characterId = "c1",
            actionsJson = """[{"type":"inject_prompt","content":"今天是节日，语气欢快"},{"type":"notify","title":"回合开始","message":"心情{{mood}}"}]""",
            conditionsJson = """[{"field":"energy","op":">=","value":50}]""",
            createdAt = AiFixture.NOW, updatedAt = AiFixture.NOW,
        ))
        // h2 is bound to another character, so it must neither run nor log for this turn.
        f.repo.db.hookDao().upsert(LocalHookEntity("h2", "别的角色", "character.before_turn.finished", characterId = "c9",
            actionsJson = """[{"type":"log"}]""", createdAt = AiFixture.NOW, updatedAt = AiFixture.NOW))
        // UNDISPATCHED subscribes to the hook executor's events before the turn starts, so the
        // notification cannot be emitted before anyone listens.
        val notification = async(start = CoroutineStart.UNDISPATCHED) { f.repo.hookExecutor.events.first() }

        f.chat("s1", "早上好")

        assertTrue("今天是节日" in f.lastMessages().first()["content"].toString())
        // The notification can arrive after the turn's flow completes, so the wait for it is
        // bounded at five seconds.
        val note = (withTimeout(5000) { notification.await() } as RealtimeEvent.HookNotificationEvent).notification
        // conversationId is the session id, and {{mood}} was filled with the character's current
        // mood; the energy condition passed on the character's default state.
        assertEquals(listOf("s1", "回合开始", "心情平静"), listOf(note.conversationId, note.title, note.message))
        val log = f.repo.db.hookLogDao().listByHook("h1", 10).single()
        // h1 logged one run with status success and both of its actions counted.
        assertEquals(listOf("success", "2"), listOf(log.status, "${log.actionsExecuted}"))
        assertTrue(f.repo.db.hookLogDao().listByHook("h2", 10).isEmpty())
    }

    @Test
    fun stopEndsAStreamAndKeepsWhatArrived() = runBlocking {
        f.model("m1", "stub-chat")
        characterSession()
        // A 300 ms delay between streamed pieces gives the stop time to take effect before the
        // reply completes.
        f.server.setChunkDelayMillis(300)

        // The timeout bounds the test in case stopping does not end the flow.
        val events = withTimeout(10_000) {
            f.repo.chatWithPipeline("s1", "请讲一个很长很长很长很长的故事")
                .onEach { if (it is RealtimeEvent.StreamChunk) f.repo.stopGeneration("s1") }
                .toList()
        }

        // The stand-in sends the reply in four pieces; the stop lands before the last.
        val chunks = events.filterIsInstance<RealtimeEvent.StreamChunk>()
        // At least one piece arrived, since a chunk triggers the stop, and at most three, so the
        // stop came before the fourth.
        assertTrue(chunks.size in 1..3)
        // A stopped stream still ends with StreamEnd.
        assertTrue(events.any { it is RealtimeEvent.StreamEnd })
        val reply = f.repo.messageDao.listBySession("s1").last()
        // The stored reply is exactly the concatenation of the chunks that arrived.
        assertEquals(chunks.joinToString("") { it.chunk }, reply.content)
        // Once the turn ends, no generation controller is left for any session.
        assertTrue(f.repo.generationControllers.isEmpty())
    }
}
