/*
 * Loads legacy memories, either all of them or one character's, and attaches each row's character
 * name.
 */
package com.selvoria.app.data.local

import com.selvoria.app.data.model.LegacyMemory

internal suspend fun LocalRepository.listMemories(characterId: String?): List<LegacyMemory> {
    val rows = if (characterId == null) {
        db.memoryDao().listAll()
    } else {
        db.memoryDao().listByCharacter(characterId)
    }
    if (rows.isEmpty()) return emptyList()

    // Each distinct character id is looked up once. A blank id, a missing character or a failed
    // lookup gives an empty name, and a blank stored name falls back to the id itself.
    val charNames = rows
        .map { it.characterId }
        .distinct()
        .associateWith { cid ->
            if (cid.isBlank()) ""
            else try {
                db.characterDao().getById(cid)?.name?.ifBlank { cid }
            } catch (e: Exception) {
                // a failed lookup leaves the name empty
                null
            } ?: ""
        }

    return rows.map { row ->
        row.toLegacyMemory(characterName = charNames[row.characterId].orEmpty())
    }
}
