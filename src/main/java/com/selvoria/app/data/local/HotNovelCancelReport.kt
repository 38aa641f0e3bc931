/*
 * Reports a cancelled hot-novel fetch, named by its period, to the progress reporter, and does
 * nothing when the reporter is null.
 */
package com.selvoria.app.data.local

import com.selvoria.app.data.model.ThinkingStep

import java.util.concurrent.atomic.AtomicInteger

internal suspend fun reportHotNovelCancelled(
    reporter: LocalCommandProgressReporter?,
    period: LocalNovelRankingPeriod,
    currentProgress: AtomicInteger
) {
    if (reporter == null) return
    // Holds progress at its current value and closes out with one error step.
    reporter.update(
        text = "${period.displayName}获取已取消",
        progress = currentProgress.get(),
        steps = listOf(ThinkingStep("done", title = "任务已取消", status = "error")),
        clearTools = true,
        completeThinking = true
    )
}
