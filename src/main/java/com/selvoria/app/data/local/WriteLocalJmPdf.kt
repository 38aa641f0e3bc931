/*
 * Streams a JM album into a PDF by fetching each page image from the repository's JM client and
 * appending it to a LocalImagePdfWriter, chapter by chapter. Before each page it checks for
 * cancellation. Every 20 written pages it also checks free space in the download directory and
 * aborts with an exception if space is low. After each page it reports progress mapped into the
 * 18–96 range. finish runs only after every page is written, and use closes the writer even when
 * an exception escapes.
 */
package com.selvoria.app.data.local

import android.os.StatFs
import com.selvoria.app.data.model.ThinkingStep
import java.io.File
import java.util.concurrent.atomic.AtomicInteger
import kotlinx.coroutines.currentCoroutineContext
import kotlinx.coroutines.ensureActive

/**
 * 下载禁漫图片并逐页写入 PDF。
 *
 * 按页拉取图片并调用 [LocalImagePdfWriter.addJpegPage]，
 * 每 20 页检查设备可用空间，不足 96 MB 时抛出异常以避免写满存储。
 * 全部页面写入完成后调用 finish 并关闭写入器。
 * 每页写入后更新进度，阶段占比约 18% 到 96%。
 *
 * @param tempFile 临时 PDF 路径（写入过程中会不断 append 页面）
 * @param photos 需要合并的章节图片列表
 * @param downloadDir 下载目录，用于读取磁盘可用空间
 * @param repository 本地仓库，提供 JM 客户端与文件大小格式化
 * @param album 禁漫本子信息
 * @param scrambleId JM 图片重排算法 id
 * @param totalPages 本子总页数，用于进度展示
 * @param currentProgress 进度计数器
 * @param progressReporter 命令进度回调
 */
internal suspend fun writeLocalJmPdf(
    tempFile: File,
    photos: List<LocalJmPhoto>,
    downloadDir: File,
    repository: LocalRepository,
    album: LocalJmAlbum,
    scrambleId: Long,
    totalPages: Int,
    currentProgress: AtomicInteger,
    progressReporter: LocalCommandProgressReporter?
) {
    var completedPages = 0
    val writer = LocalImagePdfWriter(tempFile)
    writer.use { localWriter: LocalImagePdfWriter ->
    for (photo in photos) {
        for (imageIndex in photo.imageFiles.indices) {
            // Checking before each fetch lets a cancelled download stop between pages instead of
            // after the whole album.
            currentCoroutineContext().ensureActive()
            // This keys off the writer's own page count, so the check runs at 20, 40 and so on,
            // and is skipped before the first page.
            if (localWriter.pageCount > 0 && localWriter.pageCount % 20 == 0) {
                val available = StatFs(downloadDir.absolutePath).availableBytes
                // 96 MB
                if (available < 100663296L) {
                    // Throwing here skips finish, but use still closes the writer.
                    throw IllegalStateException("下载已停止：设备剩余空间低于 ${repository.formatLocalFileSize(100663296L)}")
                }
            }
            val image = repository.localJmRankingClient.fetchPageJpeg(
                album = album,
                photoId = photo.id,
                imageFileName = photo.imageFiles[imageIndex],
                scrambleId = scrambleId
            )
            localWriter.addJpegPage(image.jpegBytes, image.width, image.height)
            // completedPages counts across all chapters, so progress covers the whole album and
            // does not restart for each chapter.
            completedPages += 1
            val progress = progressBetween(18, 96, completedPages, totalPages)
            reportLocalJmProgress(
                currentProgress = currentProgress,
                progressReporter = progressReporter,
                currentSource = "下载《${album.title}》",
                progress = progress,
                steps = listOf(
                    ThinkingStep("knowledge", title = "漫画与章节信息", status = "done", detail = "${photos.size} 章、$totalPages 页"),
                    ThinkingStep("image", title = "下载并解码图片", status = if (completedPages == totalPages) "done" else "running", detail = "$completedPages/$totalPages 页 · ${photo.title}"),
                    ThinkingStep("file", title = "写入 PDF", status = if (completedPages == totalPages) "done" else "running", detail = "$completedPages/$totalPages 页")
                )
            )
        }
    }
        // finish is placed inside use so that it runs before the writer is closed.
        localWriter.finish()
    }
}
