/*
 * Resets failover health for one model or for all of them, then reports the outcome as a
 * JsonObject with success, message and sometimes model_id.
 */
package com.selvoria.app.data.local

import com.google.gson.JsonObject

/**
 * 重置指定模型（或全部模型）的故障转移健康状态。
 *
 * @param modelId 指定模型 ID；为 null 或空白时重置全部。
 * @return 操作结果 JsonObject：{ success, message, model_id? }。
 */
suspend fun LocalRepository.resetFailover(modelId: String?): JsonObject =
    if (!modelId.isNullOrBlank()) {
        failoverHealthStore.delete(modelId)
        JsonObject().apply {
            addProperty("success", true)
            addProperty("message", "已重置模型健康状态")
            addProperty("model_id", modelId)
        }
    } else {
        // A blank but non-null id also lands here and clears every model's health.
        failoverHealthStore.clear()
        JsonObject().apply {
            addProperty("success", true)
            addProperty("message", "已重置所有模型健康状态")
            // Only a blank, non-null id reaches this, so "  " is echoed back as model_id.
            if (modelId != null) addProperty("model_id", modelId)
        }
    }
