/*
 * Reports a cancelled novel search to the optional reporter, keeping the current progress count
 * and one "done" step marked "error".
 */
package com.selvoria.app.data.local

import com.selvoria.app.data.model.ThinkingStep
import java.util.concurrent.atomic.AtomicInteger

internal suspend fun cancelLocalNovelSearchProgress(
    progressReporter: LocalCommandProgressReporter?,
    currentProgress: AtomicInteger
) {
    // The two trailing flags are both true here.
    progressReporter?.update(
        "轻小说搜索已取消",
        currentProgress.get(),
        listOf(ThinkingStep("done", title = "任务已取消", status = "error")),
        true,
        true
    )
}
