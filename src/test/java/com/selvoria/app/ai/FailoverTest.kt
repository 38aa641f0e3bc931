package com.selvoria.app.ai

import com.selvoria.app.data.local.queueFor
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class FailoverTest {
    private val f = AiFixture()

    @After
    fun close() = f.close()

    @Test
    fun threeFailuresCoolAModelDownSoTheQueueTriesItLast() = runBlocking {
        val bad = f.model("a", "fail-503", priority = 0)
        f.model("b", "stub-chat", priority = 1)
        repeat(3) { f.repo.failoverHealthStore.recordFailure(bad.id, 503) }
        val result = f.repo.failoverCoordinator.execute(f.repo.queueFor("chat"), "chat") { m ->
            f.repo.aiClient.chatOnce(m, listOf(mapOf("role" to "user", "content" to "在吗")), null).also { assertEquals(null, it.error) }
        }
        assertEquals("b", result.model.id)
        assertEquals(0, f.server.requestCount("fail-503"))
        assertTrue(f.repo.failoverHealthStore.isCoolingDown("a"))
    }
}
