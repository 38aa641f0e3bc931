/*
 * Counts distinct characters whose stored state JSON has an affection value at or above a
 * threshold.
 */
package com.selvoria.app.data.local

import com.google.gson.JsonParser

// 本地模式的统计：好感取自角色状态的 data_json。

/** 任一状态里好感（affection）达到 [threshold] 的角色数。 */
suspend fun LocalRepository.countHighAffectionCharacters(threshold: Int): Int =
    db.query("SELECT character_id, data_json FROM local_character_states", emptyArray<Any?>()).use { c ->
        val ids = mutableSetOf<String>()
        while (c.moveToNext()) {
            // Rows whose JSON doesn't parse or that lack affection are skipped. The set counts a
            // character once, even if several of its states qualify.
            val affection = runCatching {
                JsonParser.parseString(c.getString(1)).asJsonObject.get("affection")?.asDouble
            }.getOrNull() ?: continue
            if (affection >= threshold) ids += c.getString(0)
        }
        ids.size
    }
