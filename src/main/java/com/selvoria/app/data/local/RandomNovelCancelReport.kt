/*
 * Reports a cancelled random recommendation to an optional progress reporter, and skips the update
 * when the reporter is null.
 */
package com.selvoria.app.data.local

import com.selvoria.app.data.model.ThinkingStep

import java.util.concurrent.atomic.AtomicInteger

internal suspend fun reportRandomNovelCancelled(
    reporter: LocalCommandProgressReporter?,
    currentProgress: AtomicInteger
) {
    if (reporter == null) return
    // Progress stays at its current value while tools clear and thinking completes.
    reporter.update(
        text = "随机推荐已取消",
        progress = currentProgress.get(),
        steps = listOf(ThinkingStep("done", title = "任务已取消", status = "error")),
        clearTools = true,
        completeThinking = true
    )
}
