/*
 * Character memories for both modes. A blank id on save means create, and deleting a memory file
 * means deleting every memory row that shares its path.
 */
package com.selvoria.app.data.repository

import com.selvoria.app.data.local.deleteMemory
import com.selvoria.app.data.local.deleteMemoryFile
import com.selvoria.app.data.local.listMemories
import com.selvoria.app.data.local.saveMemory
import com.selvoria.app.data.model.LegacyMemory

// 角色记忆：本地模式读写 Room，服务器模式走 api/memories。

/** [characterId] 为 null 时列出全部角色的记忆（含记忆文件的行）。 */
suspend fun UnifiedRepository.listMemories(characterId: String? = null): Resource<List<LegacyMemory>> =
    either(onLocal = { listMemories(characterId) }, onRemote = { call { listMemories(characterId) } })

/** id 为空时新建。 */
suspend fun UnifiedRepository.saveMemory(memory: LegacyMemory): Resource<LegacyMemory> =
    either(onLocal = { saveMemory(memory) }, onRemote = {
        call { if (memory.id.isBlank()) createMemory(memory) else updateMemory(memory.id, memory) }
    })

/**
 * Deletes a single memory by id; to remove a whole file, use deleteMemoryFile.
 */
suspend fun UnifiedRepository.deleteMemory(id: String): Resource<Unit> =
    either(onLocal = { deleteMemory(id) }, onRemote = { call { deleteMemory(id) } })

/** 删除 memory_path 为 [path] 的所有记忆。 */
suspend fun UnifiedRepository.deleteMemoryFile(path: String): Resource<Unit> =
    either(onLocal = { deleteMemoryFile(path) }, onRemote = {
        call { listMemories(null).filter { it.memoryPath == path }.forEach { deleteMemory(it.id) } }
    })
