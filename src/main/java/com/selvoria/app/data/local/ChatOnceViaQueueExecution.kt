/*
 * Runs one chat request against a single model entity and throws a FailoverHttpException, carrying
 * the status code, whenever the result reports an error.
 */
package com.selvoria.app.data.local

import com.selvoria.app.data.local.ai.FailoverHttpException
import com.selvoria.app.data.local.ai.LocalAiResult
import com.selvoria.app.data.local.db.LocalAiModelEntity

private suspend fun LocalRepository.chatOnceViaQueueExecution(
    entity: LocalAiModelEntity,
    messages: List<Map<String, Any?>>,
    extra: Map<String, Any?>?,
    requestTag: String
): LocalAiResult {
    val result = aiClient.chatOnce(entity, messages, extra, requestTag)
    val error = result.error
    if (error != null) {
        // A result returned from here always has a null error.
        throw FailoverHttpException(result.statusCode, error)
    }
    return result
}
