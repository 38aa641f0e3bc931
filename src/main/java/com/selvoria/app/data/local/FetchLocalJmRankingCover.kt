/*
 * Fetches one ranking entry's cover while holding a semaphore permit, then updates the shared
 * success and completion counters. It then reports a two-step progress card scaled into the 12 to
 * 90 band. It returns the entry id paired with the cover data URL, or null.
 */
package com.selvoria.app.data.local

import com.selvoria.app.data.model.ThinkingStep
import java.util.concurrent.atomic.AtomicInteger
import kotlinx.coroutines.sync.Semaphore
import kotlinx.coroutines.sync.withPermit
import kotlin.text.isNullOrBlank

/**
 * Called once per entry, concurrently. The counters are shared by all calls, so done is the number
 * of finished fetches, not this entry's index.
 */
internal suspend fun fetchLocalJmRankingCover(
    semaphore: Semaphore,
    successCount: AtomicInteger,
    completed: AtomicInteger,
    entries: List<LocalJmRankingEntry>,
    entry: LocalJmRankingEntry,
    repository: LocalRepository,
    currentProgress: AtomicInteger,
    progressReporter: LocalCommandProgressReporter?,
): Pair<String, String?> {
    // Only the network fetch holds a permit; counting and reporting run outside it.
    val value = semaphore.withPermit { repository.localJmRankingClient.fetchCoverDataUrl(entry.id) }
    // A null or blank cover still counts as completed, just not as a success.
    if (!value.isNullOrBlank()) successCount.incrementAndGet()
    // Only the call that finishes last sees done equal to the entry count, so only its card marks
    // the image step as done.
    val done = completed.incrementAndGet()
    // Cover downloads fill the 12..90 range of the overall progress
    val progress = progressBetween(12, 90, done, entries.size)
    val steps = listOf(
        ThinkingStep("knowledge", title = "获取排行榜数据", status = "done", detail = "${entries.size} 条"),
        ThinkingStep(
            "image",
            title = "下载高清封面",
            status = if (done == entries.size) "done" else "running",
            detail = "$done/${entries.size}，成功 ${successCount.get()} 张"
        )
    )
    // Reports may arrive out of order, but the shared counter keeps its maximum. While the task is
    // stopped, this update throws CancellationException after both counters were already
    // incremented.
    reportLocalJmProgress(currentProgress, progressReporter, "下载 JM 排行封面", progress, steps)
    // Failed covers are returned too, so every entry keeps a key.
    return entry.id to value
}
