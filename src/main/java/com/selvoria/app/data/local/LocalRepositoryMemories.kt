/*
 * Maps memory rows to LegacyMemory and writes new or edited memories back. The character name is
 * supplied by the caller because the row does not hold it. saveMemory sets the id, version and
 * timestamps, and deletion works either on a single row or on every row that shares a memory path.
 */
package com.selvoria.app.data.local

import com.selvoria.app.data.local.db.LocalCharacterMemoryEntity
import com.selvoria.app.data.model.LegacyMemory
import java.util.UUID

// 本地模式的角色记忆（local_character_memories）：列表见 LocalRepositoryListMemories.kt。
// memory_path 相同的行组成一个记忆文件，没有 memory_path 的是旧版长/短期记忆。

fun LocalCharacterMemoryEntity.toLegacyMemory(characterName: String): LegacyMemory = LegacyMemory(
    id = id, characterId = characterId, characterName = characterName, targetId = targetId, type = type,
    category = category, title = title, summary = summary, content = content, importance = importance,
    emotionImpact = emotionImpact, sourceTurnId = sourceTurnId, createdAt = createdAt, expiresAt = expiresAt,
    memoryPath = memoryPath, version = version, updatedAt = updatedAt, conversationId = conversationId,
)

/** 新建（id 为空）或改写一条记忆；改写时版本加一，创建时间不变。 */
suspend fun LocalRepository.saveMemory(m: LegacyMemory): LegacyMemory {
    // One timestamp serves as updatedAt and as createdAt when the incoming one is blank.
    val now = nowIso()
    // A blank id means new: it gets a random UUID and version 1. Otherwise the version is the
    // passed memory's version plus one, for example 3 becomes 4; it is not reread from the table.
    val entity = LocalCharacterMemoryEntity(
        id = m.id.ifBlank { UUID.randomUUID().toString() }, characterId = m.characterId, targetId = m.targetId,
        type = m.type, category = m.category, title = m.title, summary = m.summary, content = m.content,
        importance = m.importance, emotionImpact = m.emotionImpact, sourceTurnId = m.sourceTurnId,
        createdAt = m.createdAt.ifBlank { now }, expiresAt = m.expiresAt, memoryPath = m.memoryPath,
        version = if (m.id.isBlank()) 1 else m.version + 1, updatedAt = now, conversationId = m.conversationId,
    )
    db.memoryDao().upsert(entity)
    // characterName is echoed from the input memory.
    return entity.toLegacyMemory(m.characterName)
}

suspend fun LocalRepository.deleteMemory(id: String) = db.memoryDao().deleteById(id)

/** 删除一个记忆文件：路径相同的所有行。 */
suspend fun LocalRepository.deleteMemoryFile(path: String) = db.memoryDao().deleteByPath(path)
