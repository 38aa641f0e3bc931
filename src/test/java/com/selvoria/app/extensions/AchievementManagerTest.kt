/*
 * Checks that AchievementManager.evaluate does three things: it turns metric counts into reached
 * tiers, it stamps each tier once with the time given, and it emits every new unlock on its
 * unlocks flow, which the test collects in the background.
 */
package com.selvoria.app.extensions

import com.selvoria.app.data.local.AchievementManager
import com.selvoria.app.data.local.AchievementManager.Target.Metric
import kotlinx.coroutines.launch
import kotlinx.coroutines.test.UnconfinedTestDispatcher
import kotlinx.coroutines.test.runTest
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class AchievementManagerTest {
    @Test
    fun reachedTiersUnlockOnceAndKeepTheirTime() = runTest(UnconfinedTestDispatcher()) {
        val unlocked = mutableListOf<String>()
        // The unconfined dispatcher starts the collector at once, so the unlocks from evaluate are
        // recorded before the assertions run.
        val job = launch { AchievementManager.unlocks.collect { unlocked += it } }
        val first = AchievementManager.evaluate(mapOf(Metric.SESSIONS to 10, Metric.HIGH_AFFECTION_CHARACTERS to 3), now = 1000)
            .associateBy { it.id }
        // 10 sessions reach both session tiers, and 3 high-affection characters also unlock
        // first_affection_100.
        assertEquals(setOf("sessions_1", "sessions_10", "first_affection_100", "high_affection_characters_3"), unlocked.toSet())
        assertEquals(AchievementManager.Target.Tier.SILVER, first.getValue("high_affection_characters_3").target.tier)
        assertNull(first.getValue("sessions_50").unlockedAt)
        // 10 of the 50 sessions needed gives a progress of 0.2.
        assertEquals(0.2f, first.getValue("sessions_50").progress)

        val again = AchievementManager.evaluate(mapOf(Metric.SESSIONS to 50), now = 2000).associateBy { it.id }
        // sessions_10 keeps the time of its first unlock instead of taking the new now.
        assertEquals(1000L, again.getValue("sessions_10").unlockedAt)
        assertEquals(2000L, again.getValue("sessions_50").unlockedAt)
        // Only sessions_50 is new, so the flow has emitted five unlocks in all.
        assertEquals(5, unlocked.size)
        job.cancel()
    }
}
