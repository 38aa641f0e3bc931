/*
 * Fetches photo data for every chapter of an album in parallel and returns it in chapter order.
 * This is the list that the download command passes to the scramble-id lookup and the PDF writer.
 * The semaphore, counters and reporter are handed to each chapter fetch unchanged.
 */
package com.selvoria.app.data.local

import java.util.concurrent.atomic.AtomicInteger
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.async
import kotlinx.coroutines.awaitAll
import kotlinx.coroutines.sync.Semaphore

/**
 * Starts every chapter at once on Dispatchers.IO; only the shared semaphore limits concurrent
 * work. awaitAll keeps chapter order and throws on the first failed chapter.
 */
internal suspend fun CoroutineScope.fetchLocalJmAlbumPhotos(
    album: LocalJmAlbum,
    semaphore: Semaphore,
    completedChapters: AtomicInteger,
    repository: LocalRepository,
    currentProgress: AtomicInteger,
    progressReporter: LocalCommandProgressReporter?,
): List<LocalJmPhoto> =
    album.chapters
        .map { chapter ->
            async(Dispatchers.IO) {
                // Each async is a child of the receiver scope. The download command wraps this
                // call in coroutineScope, so a failing chapter cancels only its sibling chapters.
                repository.fetchLocalJmChapterPhoto(
                    semaphore,
                    completedChapters,
                    album,
                    chapter,
                    currentProgress,
                    progressReporter
                )
            }
        }
        .awaitAll()
