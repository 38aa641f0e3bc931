/*
 * Returns a single character's active world book entries, or every active entry when the character
 * id is null.
 */
package com.selvoria.app.data.local

import com.selvoria.app.data.local.db.LocalWorldBookEntryEntity

internal suspend fun LocalRepository.loadWorldBookEntries(characterId: String?): List<LocalWorldBookEntryEntity> {
    return if (characterId != null) {
        worldBookDao.listActiveEntriesForCharacter(characterId)
    } else {
        worldBookDao.listAllActiveEntries()
    }
}
