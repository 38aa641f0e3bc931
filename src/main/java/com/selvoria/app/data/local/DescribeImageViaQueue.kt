/*
 * Describes an image by running describeImageOnceOnProfile through failoverCoordinator over the
 * vision model queue, or over the chat queue when no vision model is queued. If both queues are
 * empty, it returns a bracketed failure text instead of throwing. When every model fails, it also
 * returns a bracketed failure text instead of throwing. On success it records token usage under
 * requestTag whenever either count is positive, then returns the model's content.
 */
package com.selvoria.app.data.local

import com.selvoria.app.data.local.ai.FailoverAllFailedException
import java.util.concurrent.CancellationException

internal suspend fun LocalRepository.describeImageViaQueue(
    imageUrl: String,
    question: String = "请描述这张图片的内容，包括其中的文字。",
    requestTag: String = currentSessionId,
    isStopped: () -> Boolean = { false }
): String {
    // Stopping is checked only here, before any model is tried; isStopped is not passed on to the
    // per-model call.
    if (isStopped()) throw CancellationException("生成已停止")
    var queue = queueFor("vision")
    if (queue.isEmpty()) {
        // 视觉模型未配置时，回退到聊天模型队列
        LocalLogger.w("LocalRepo", "describeImageViaQueue: 视觉模型队列为空，回退到 chat 模型队列")
        queue = queueFor("chat")
    }

    if (queue.isEmpty()) {
        LocalLogger.w("LocalRepo", "describeImageViaQueue: 视觉和聊天模型队列均为空（没有 purpose=vision/chat 且 enabled=1 的模型）")
        return "[视觉识别失败] " +
            "未配置视觉模型或聊天模型，不得猜测图片内容。"
    }
    // 日志：入口参数与队列状态
    val imageDisplay = if (imageUrl.startsWith("data:")) "data:${imageUrl.length}字符" else imageUrl.take(100)
    LocalLogger.i("LocalRepo", "describeImageViaQueue: 开始识别 | 队列=${queue.size}个模型 | 首选=${queue.first().name} | url=$imageDisplay")
    try {
        val result = failoverCoordinator.execute(queue, "vision") { entity ->
            describeImageOnceOnProfile(entity, imageUrl, question, requestTag)
        }
        val usage = result.value.usage.takeIf { it.isNotEmpty() }
        if (usage != null) {
            // prompt_tokens wins over input_tokens and missing keys count as 0, e.g.
            // {input_tokens=12, output_tokens=0} gives 12 prompt and 0 completion tokens.
            val promptTokens = usage["prompt_tokens"] ?: usage["input_tokens"] ?: 0
            val completionTokens = usage["completion_tokens"] ?: usage["output_tokens"] ?: 0
            // Both counts at zero means no record is written, even though a usage map was present.
            if (promptTokens > 0 || completionTokens > 0) {
                appendTokenUsageRecord(
                    sessionId = requestTag,
                    modelName = result.model.name,
                    modelId = result.model.id,
                    promptTokens = promptTokens,
                    completionTokens = completionTokens,
                    createdAt = nowIso(),
                    uiAssistantId = "vision",
                    requestScene = "vision"
                )
            }
        }
        LocalLogger.i("LocalRepo", "describeImageViaQueue: 识别成功 | 模型=${result.model.name} | 结果长度=${result.value.content.length}")
        return result.value.content
    } catch (error: FailoverAllFailedException) {
        // 日志：全部失败的详细信息
        val attemptCount = error.attempts.size
        val failureMessages = error.failures.map { it.message }
        LocalLogger.w("LocalRepo", "describeImageViaQueue: 所有模型失败 | 尝试=${attemptCount} | 失败原因=$failureMessages")
        // A null exception message falls back to a fixed text; this string starts with the same
        // bracketed prefix as the empty-queue return.
        return "[视觉识别失败] " +
            "视觉识别失败：" +
            (error.message ?: "所有模型均不可用") +
            "。不得猜测图片内容。"
    }
}
