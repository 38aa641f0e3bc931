package com.selvoria.app.data.local

import com.selvoria.app.data.model.ThinkingStep
import java.util.concurrent.atomic.AtomicInteger
import kotlinx.coroutines.sync.Semaphore
import kotlinx.coroutines.sync.withPermit

/**
 * 拉取单章节的图片列表并执行并发控制与进度上报。
 *
 * 禁漫一本可有多个章节，每个章节对应一个 photo id 和一组图片文件名。
 * 通过传入的 semaphore 限制同时拉取的章节数。
 * 每完成一章后更新进度，阶段占比约 6% 到 15%。
 *
 * @param semaphore 并发信号量
 * @param completedChapters 已完成的章节数计数器
 * @param album 禁漫本子信息
 * @param chapter 待拉取的章节元数据
 * @param currentProgress 进度计数器
 * @param progressReporter 命令进度回调
 * @return 包含页图片文件名列表的 [LocalJmPhoto]
 */
internal suspend fun LocalRepository.fetchLocalJmChapterPhoto(
    semaphore: Semaphore,
    completedChapters: AtomicInteger,
    album: LocalJmAlbum,
    chapter: LocalJmChapter,
    currentProgress: AtomicInteger,
    progressReporter: LocalCommandProgressReporter?
): LocalJmPhoto {
    // The permit covers only the network fetch, so progress reporting never holds up another
    // chapter.
    val photo = semaphore.withPermit { localJmRankingClient.fetchPhoto(album, chapter) }
    // Chapters finish in any order, so this is a completion count, not the chapter's position; the
    // atomic increment gives each concurrent call its own value, and only the last to finish marks
    // the step done.
    val chapterIndex = completedChapters.incrementAndGet()
    val progress = progressBetween(6, 15, chapterIndex, album.chapters.size)
    reportLocalJmProgress(
        currentProgress = currentProgress,
        progressReporter = progressReporter,
        currentSource = "读取《${album.title}》章节",
        progress = progress,
        steps = listOf(
            ThinkingStep("knowledge", title = "获取漫画信息", status = "done", detail = "${album.chapters.size} 章"),
            ThinkingStep("knowledge", title = "读取章节页数", status = if (chapterIndex == album.chapters.size) "done" else "running", detail = "$chapterIndex/${album.chapters.size}")
        )
    )
    return photo
}
