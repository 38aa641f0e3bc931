/*
 * Sends the closing card for a cancelled ranking run, titled with the period's display name.
 * Because it passes completeThinking, the reporter skips its stopped check. Without that, this
 * update would itself throw CancellationException after the user pressed stop.
 */
package com.selvoria.app.data.local

import com.selvoria.app.data.model.ThinkingStep
import java.util.concurrent.atomic.AtomicInteger

internal suspend fun cancelLocalJmRanking(
    localProgressReporter: LocalCommandProgressReporter?,
    period: LocalJmRankingPeriod,
    currentProgress: AtomicInteger,
) {
    // Without a reporter, cancellation is not reported at all.
    localProgressReporter ?: return
    // Leaves progress at its last value rather than completing it, and marks the step as an error.
    localProgressReporter.update(
        "JM ${period.displayName}已取消",
        currentProgress.get(),
        listOf(ThinkingStep("done", title = "任务已取消", status = "error")),
        clearTools = true,
        completeThinking = true
    )
}
