package com.selvoria.app.data.local

import com.selvoria.app.data.local.ai.LocalAiResult
import com.selvoria.app.data.local.db.LocalAiModelEntity
import java.util.concurrent.CancellationException

/**
 * Describes an image with the given model.
 * A failure after a stop request is reported as a CancellationException;
 * otherwise the original error is rethrown.
 */
private class DescribeImageExecBlock(
    private val shouldStop: () -> Boolean,
    private val repository: LocalRepository,
    private val imageUrl: String,
    private val question: String,
    private val requestTag: String,
): suspend (LocalAiModelEntity) -> LocalAiResult {
    override suspend fun invoke(entity: LocalAiModelEntity): LocalAiResult {
        // Check stop before starting the request
        if (shouldStop()) {
            throw CancellationException("生成已停止")
        }
        try {
            return repository.aiClient.describeImage(entity, imageUrl, question, requestTag)
        } catch (e: Exception) {
            // If generation was stopped, report it as a cancellation
            if (shouldStop()) {
                throw CancellationException("生成已停止").apply { initCause(e) }
            }
            // Rethrow the original error
            throw e
        }
    }
}

/** 用一个模型识图一次（故障转移的每一步）；失败抛出，由协调器换下一个模型。 */
internal suspend fun LocalRepository.describeImageOnceOnProfile(
    entity: LocalAiModelEntity,
    imageUrl: String,
    question: String,
    requestTag: String,
): LocalAiResult = DescribeImageExecBlock({ false }, this, imageUrl, question, requestTag)(entity)
