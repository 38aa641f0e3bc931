package com.selvoria.app.data.local

import com.selvoria.app.data.model.ThinkingStep
import java.util.concurrent.atomic.AtomicInteger

/**
 * Ends the run as failed at its current progress, without resetting it; a null reporter skips
 * reporting.
 */
private suspend fun reportSelectionCancelled(
    reporter: LocalCommandProgressReporter?,
    currentProgress: AtomicInteger
) {
    reporter?.update(
        title = "选择已取消",
        progress = currentProgress.get(),
        thinkingSteps = listOf(
            ThinkingStep(
                step = "done",
                title = "任务已取消",
                status = "error"
            )
        ),
        done = true,
        error = true
    )
}
