/*
 * Runs one request against a queue of models until one succeeds, and returns the value together
 * with the model that produced it. Health data from FailoverHealthStore decides the order and is
 * updated after each attempt. Timeouts and ordinary exceptions move on to the next model, while a
 * real cancellation propagates at once. If every model fails, FailoverAllFailedException carries
 * every attempt and every failure.
 */
package com.selvoria.app.data.local.ai

import com.selvoria.app.data.local.LocalLogger
import com.selvoria.app.data.local.db.LocalAiModelEntity
import kotlinx.coroutines.TimeoutCancellationException
import kotlinx.coroutines.withTimeout
import kotlin.coroutines.cancellation.CancellationException

/** 故障转移的结果：[value] 来自 [model]。 */
data class FailoverExecution<T>(val value: T, val model: LocalAiModelEntity)

/**
 * 按队列顺序逐个模型执行 block：HTTP 错误、网络错误或超时（模型行的 failover_timeout 秒，0 为不限）
 * 就记下失败并换下一个；冷却中的模型放到队尾，只在前面的都失败时才试。停止（取消）照常抛出。
 */
class FailoverCoordinator(private val health: FailoverHealthStore) {
    suspend fun <T> execute(
        queue: List<LocalAiModelEntity>,
        purpose: String,
        block: suspend (LocalAiModelEntity) -> T,
    ): FailoverExecution<T> {
        if (queue.isEmpty()) throw FailoverAllFailedException("没有可用的 $purpose 模型", emptyList(), emptyList())
        // Cooling models are never skipped, only moved after the ready ones, and each group keeps
        // its order; for example, queue A, B, C with B cooling runs A, C, B.
        val (cooling, ready) = queue.partition { health.isCoolingDown(it.id) }
        val attempts = mutableListOf<String>()
        val failures = mutableListOf<Throwable>()
        for (model in ready + cooling) {
            attempts += model.name
            try {
                val value = if (model.failoverTimeout > 0) {
                    // failoverTimeout is in seconds, so 30 becomes a 30000 ms limit on the whole
                    // block.
                    withTimeout(model.failoverTimeout * 1000L) { block(model) }
                } else {
                    block(model)
                }
                health.recordSuccess(model.id)
                return FailoverExecution(value, model)
            } catch (e: TimeoutCancellationException) {
                failures += FailoverHttpException(0, "${model.name}: 超时（${model.failoverTimeout} 秒）")
                health.recordFailure(model.id, 0)
            } catch (e: CancellationException) {
                throw e
            } catch (e: Exception) {
                // Exceptions that are not HTTP errors are recorded with code 0.
                val code = (e as? FailoverHttpException)?.code ?: 0
                failures += e
                health.recordFailure(model.id, code)
                LocalLogger.w("Failover", "$purpose 模型 ${model.name} 失败（$code）：${e.message}，换下一个")
            }
        }
        // This is reached only when every model failed; the message joins the individual failure
        // messages in attempt order.
        throw FailoverAllFailedException(
            "所有模型均失败：" + failures.joinToString("；") { it.message.orEmpty() },
            attempts,
            failures,
        )
    }
}
