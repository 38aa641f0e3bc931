/*
 * Reports a cancelled download to the optional reporter, keeping the progress reached so far and
 * one "done" step marked "error".
 */
package com.selvoria.app.data.local

import com.selvoria.app.data.model.ThinkingStep
import java.util.concurrent.atomic.AtomicInteger

internal suspend fun cancelLocalNovelResProgress(
    progressReporter: LocalCommandProgressReporter?,
    currentProgress: AtomicInteger
) {
    // With a null reporter nothing is reported.
    progressReporter?.update(
        "下载已取消",
        currentProgress.get(),
        listOf(ThinkingStep("done", title = "任务已取消", status = "error")),
        true,
        true
    )
}
