/*
 * Reports a cancelled detail fetch to an optional progress reporter.
 */
package com.selvoria.app.data.local

import com.selvoria.app.data.model.ThinkingStep

import java.util.concurrent.atomic.AtomicInteger

internal suspend fun reportInfoNovelCancelled(
    reporter: LocalCommandProgressReporter?,
    currentProgress: AtomicInteger
) {
    // A null reporter skips the update entirely.
    if (reporter == null) return
    // Keeps the current progress, ends with one error-status step and clears tools.
    reporter.update(
        text = "获取详情已取消",
        progress = currentProgress.get(),
        steps = listOf(
            ThinkingStep("done", title = "任务已取消", status = "error")
        ),
        clearTools = true,
        completeThinking = true
    )
}
