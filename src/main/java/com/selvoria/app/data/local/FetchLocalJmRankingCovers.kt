/*
 * Starts one cover fetch per ranking entry on Dispatchers.IO and collects the results into a map
 * from entry id to cover data URL, null when the cover is missing. The ranking command uses this
 * map to fill image tags. The caller creates the semaphore and counters, so all fetches share
 * them.
 */
package com.selvoria.app.data.local

import java.util.concurrent.atomic.AtomicInteger
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.async
import kotlinx.coroutines.awaitAll
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.sync.Semaphore

/**
 * If any fetch throws, coroutineScope cancels the others and rethrows.
 */
internal suspend fun fetchLocalJmRankingCovers(
    entries: List<LocalJmRankingEntry>,
    semaphore: Semaphore,
    successCount: AtomicInteger,
    completed: AtomicInteger,
    repository: LocalRepository,
    currentProgress: AtomicInteger,
    progressReporter: LocalCommandProgressReporter?,
): Map<String, String?> = coroutineScope {
    // One fetch per entry, all started together; the semaphore caps concurrent downloads. toMap
    // keeps the later value when two entries share an id.
    entries.map { entry ->
        async(Dispatchers.IO) {
            // A CancellationException thrown by a stopped reporter inside any fetch cancels the
            // whole scope.
            fetchLocalJmRankingCover(
                semaphore,
                successCount,
                completed,
                entries,
                entry,
                repository,
                currentProgress,
                progressReporter
            )
        }
    }.awaitAll().toMap()
}
