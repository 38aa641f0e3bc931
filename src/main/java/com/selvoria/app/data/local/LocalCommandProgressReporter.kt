/*
 * Turns progress from download commands into thinking cards that share one card id, and maps
 * sub-task counts onto a shared percentage. Running updates check the stopped flag first, so a
 * stop takes effect at the next report. Final updates skip that check, so cancel and finish cards
 * always go out. reportLocalJmProgress keeps a monotonic maximum across concurrent workers before
 * it reports.
 */
package com.selvoria.app.data.local

import com.selvoria.app.data.model.ThinkingCard
import com.selvoria.app.data.model.ThinkingStep
import java.util.concurrent.atomic.AtomicInteger
import kotlin.coroutines.cancellation.CancellationException

/**
 * 下载类命令的进度卡片：每次 [update] 送出一张卡片（标题带百分比）。会话的生成被停止（聊天页的停止键）时，
 * 下一次进行中的上报抛出 [CancellationException]，命令据此走取消流程。
 */
class LocalCommandProgressReporter(
    private val cardId: String,
    private val isStopped: () -> Boolean,
    private val onCard: suspend (ThinkingCard) -> Unit,
) {
    /**
     * [clearTools]：这是本次任务的最后一张卡片；[completeThinking]：卡片不再是进行中，有失败步骤时为 error。
     */
    suspend fun update(text: String, progress: Int, steps: List<ThinkingStep>, clearTools: Boolean = false, completeThinking: Boolean = false) {
        if (!completeThinking && isStopped()) throw CancellationException("任务已停止")
        val status = when {
            !completeThinking -> "running"
            // Error status is only possible on a completing card; running cards stay running even
            // with failed steps.
            steps.any { it.status == "error" } -> "error"
            else -> "done"
        }
        onCard(ThinkingCard(id = cardId, title = "$text · $progress%", status = status, steps = steps))
    }
}

/** [done]/[total] 映射到 [start]..[end] 之间的进度百分比。 */
fun progressBetween(start: Int, end: Int, done: Int, total: Int): Int =
    start + (end - start) * done.coerceAtMost(total) / total.coerceAtLeast(1)

/** 记下进度（只增不减，并发的章节/封面可能乱序完成）并上报一张卡片。 */
internal suspend fun reportLocalJmProgress(
    currentProgress: AtomicInteger,
    progressReporter: LocalCommandProgressReporter?,
    currentSource: String,
    progress: Int,
    steps: List<ThinkingStep>,
) {
    val value = currentProgress.updateAndGet { maxOf(it, progress) }
    progressReporter?.update(currentSource, value, steps)
}
