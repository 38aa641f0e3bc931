/*
 * AI model management for both modes. Local mode reads and writes Room rows that are mapped field
 * by field to AiModel, and remote mode calls the server's model endpoints. Saving never touches
 * the active flag; only applyAiModel changes which model is current for a purpose.
 */
package com.selvoria.app.data.repository

import com.selvoria.app.data.local.LocalRepository
import com.selvoria.app.data.local.db.LocalAiModelEntity
import com.selvoria.app.data.local.setActiveModelForPurpose
import com.selvoria.app.data.model.AiModel
import java.util.UUID

// AI 模型：服务器模式走 api/ai-models；本地模式读写 local_ai_models（只映射 AiModel 有的字段）。

suspend fun UnifiedRepository.listAiModels(): Resource<List<AiModel>> =
    either(onLocal = { aiModelDao.listAll().map { it.toAiModel() } }, onRemote = { call { listAiModels() } })

/** id 为空时新建，否则更新。 */
suspend fun UnifiedRepository.saveAiModel(model: AiModel): Resource<AiModel> =
    either(
        onLocal = { saveAiModel(model) },
        onRemote = { call { model.id?.let { updateAiModel(it, model) } ?: createAiModel(model) } },
    )

/**
 * Local deletion goes straight to the DAO by id, so an unknown id is not reported as an error.
 */
suspend fun UnifiedRepository.deleteAiModel(id: String): Resource<Unit> =
    either(onLocal = { aiModelDao.deleteById(id) }, onRemote = { call { deleteAiModel(id) } })

/** 设为其用途的当前模型，同用途的其他模型取消。 */
suspend fun UnifiedRepository.applyAiModel(id: String): Resource<Unit> =
    either(
        onLocal = { aiModelDao.getById(id)?.let { setActiveModelForPurpose(it.purpose, id) } ?: Unit },
        onRemote = {
            call {
                // Remote mode has no single switch call, so it reads every model, takes the
                // purpose of the chosen one, and then rewrites each model of that purpose.
                val all = listAiModels()
                val purpose = all.firstOrNull { it.id == id }?.purpose
                // One update request is sent per model. For example, with chat models A and B and
                // a tts model C, applying B sends A with active false and B with active true, and
                // leaves C alone. If a request fails partway, the earlier updates stay and call
                // returns Error.
                all.filter { it.purpose == purpose && it.id != null }.forEach { updateAiModel(it.id!!, it.copy(active = it.id == id)) }
            }
        },
    )

/**
 * Maps the entity's name to displayName; the other listed fields keep their names.
 */
private fun LocalAiModelEntity.toAiModel() = AiModel(
    id = id, displayName = name, baseUrl = baseUrl, model = model, apiKey = apiKey, priority = priority,
    protocol = protocol, purpose = purpose, enabled = enabled, active = active, temperature = temperature, maxTokens = maxTokens,
)

/**
 * Upserts one row and returns it as the caller will see it. Fields that remain in the existing
 * row, such as active and createdAt, keep their values.
 */
private suspend fun LocalRepository.saveAiModel(m: AiModel): AiModel {
    // A null id, or an id with no row, starts a new row with a random UUID, protocol "openai" and
    // the current time, so the given id is not reused.
    val old = m.id?.let { aiModelDao.getById(it) }
        ?: LocalAiModelEntity(id = UUID.randomUUID().toString(), name = "", protocol = "openai", model = "", createdAt = nowIso())
    // Null baseUrl, model and apiKey are stored as empty strings, while null protocol, purpose and
    // priority keep the previous values.
    val row = old.copy(
        name = m.displayName, baseUrl = m.baseUrl.orEmpty(), model = m.model.orEmpty(), apiKey = m.apiKey.orEmpty(),
        protocol = m.protocol ?: old.protocol, purpose = m.purpose ?: old.purpose, enabled = m.enabled,
        priority = m.priority ?: old.priority, temperature = m.temperature, maxTokens = m.maxTokens,
    )
    // Upsert makes the same path serve both insert and update.
    aiModelDao.upsert(row)
    return row.toAiModel()
}
