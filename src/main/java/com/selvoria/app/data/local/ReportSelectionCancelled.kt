/*
 * Pushes a final cancelled state to an optional progress reporter, keeping the current progress
 * value while clearing tools and completing thinking. A single "done" step is marked with error
 * status, and a null reporter makes the call a no-op.
 */
package com.selvoria.app.data.local

import com.selvoria.app.data.model.ThinkingStep
import java.util.concurrent.atomic.AtomicInteger

internal suspend fun reportSelectionCancelled(
    reporter: LocalCommandProgressReporter?,
    currentProgress: AtomicInteger
) {
    reporter?.update(
        text = "选择已取消",
        progress = currentProgress.get(),
        steps = listOf(
            ThinkingStep(
                step = "done",
                title = "任务已取消",
                status = "error"
            )
        ),
        clearTools = true,
        completeThinking = true
    )
}
