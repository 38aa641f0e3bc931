package com.selvoria.app.data.local

import com.selvoria.app.data.model.ThinkingStep
import java.io.File
import java.util.concurrent.atomic.AtomicInteger
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * 取消 JM 下载并清理未完成的临时 PDF。
 *
 * 若传入了进度回调，则以中断状态上报"任务已取消"卡片。
 *
 * @param progressReporter 命令进度回调，可为 null
 * @param request 下载请求，用于构造取消提示文案
 * @param currentProgress 当前进度计数器
 * @param partialFile 未完成的临时 PDF 文件，不存在时跳过删除
 */
internal suspend fun cancelLocalJmDownload(
    progressReporter: LocalCommandProgressReporter?,
    request: LocalJmDownloadRequest,
    currentProgress: AtomicInteger,
    partialFile: File?
) {
    // Deletion runs on the IO dispatcher before the final report; a null or missing file is
    // skipped and a failed delete is ignored.
    withContext(Dispatchers.IO) { partialFile?.takeIf { it.exists() }?.delete() }
    // Progress keeps its last value.
    progressReporter?.update(
        text = "JM${request.albumId} 下载已取消",
        progress = currentProgress.get(),
        steps = listOf(ThinkingStep("done", title = "任务已取消", status = "error")),
        clearTools = true,
        completeThinking = true
    )
}
