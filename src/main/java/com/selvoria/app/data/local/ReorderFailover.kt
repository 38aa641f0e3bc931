/*
 * Reorders the enabled models of one purpose from a JSON request body and reports the outcome as a
 * JSON object. The input is checked before any write: an empty id list, or any id outside the
 * purpose's enabled queue, returns success=false and leaves the database untouched. Valid ids get
 * priorities equal to their list index, and the first id becomes the purpose's active model.
 */
package com.selvoria.app.data.local

import androidx.room.withTransaction

import com.google.gson.JsonElement
import com.google.gson.JsonObject

import kotlinx.coroutines.CoroutineScope

internal class ReorderFailover(
    private val body: JsonElement,
    private val repository: LocalRepository,
) {
    suspend operator fun invoke(scope: CoroutineScope): JsonObject {
        val obj = body.takeIf { it.isJsonObject }?.asJsonObject
        // A body that is not an object, or has no purpose field, falls back to "chat". A model_ids
        // value that is missing or not an array gives an empty list.
        val purpose = obj?.get("purpose")?.asString ?: "chat"
        val ids = obj?.get("model_ids")?.takeIf { it.isJsonArray }?.asJsonArray?.map { it.asString } ?: emptyList()
        if (ids.isEmpty()) {
            return JsonObject().apply {
                addProperty("success", false)
                addProperty("message", "model_ids 不能为空")
            }
        }
        // 校验 ids 全部属于 purpose 的启用队列
        val activeIds = repository.queueFor(purpose).map { it.id }.toSet()
        val invalid = ids.filter { it !in activeIds }
        if (invalid.isNotEmpty()) {
            return JsonObject().apply {
                addProperty("success", false)
                addProperty("message", "以下模型不属于 purpose=$purpose 的启用队列: ${invalid.joinToString(",")}")
                add("invalid_ids", repository.gson.toJsonTree(invalid))
            }
        }
        // Both the priority writes and the active switch run in one Room transaction, so they are
        // committed or rolled back together.
        repository.db.withTransaction {
            ids.forEachIndexed { index, id ->
                // 按传入顺序读取并只改写 priority
                val current = repository.aiModelDao.getById(id)
                // Example: ids [b, a] give b priority 0 and a priority 1. An id that is no longer
                // found here is skipped, and a duplicated id keeps the index of its last
                // occurrence.
                if (current != null) repository.aiModelDao.upsert(current.copy(priority = index))
            }
            // 排在第一个的模型设为该 purpose 的 active
            ids.firstOrNull()?.let { repository.aiModelDao.setActiveForPurpose(it, purpose) }
        }
        return JsonObject().apply {
            addProperty("success", true)
            addProperty("purpose", purpose)
            addProperty("reordered_count", ids.size)
            addProperty("active_model_id", ids.firstOrNull() ?: "")
        }
    }
}
