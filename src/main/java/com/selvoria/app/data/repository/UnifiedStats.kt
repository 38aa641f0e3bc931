package com.selvoria.app.data.repository

import com.selvoria.app.data.local.countHighAffectionCharacters

// 统计：本地模式由 Room 算出，服务器模式走 api/stats。

suspend fun UnifiedRepository.countHighAffectionCharacters(threshold: Int): Resource<Int> =
    either(
        onLocal = { countHighAffectionCharacters(threshold) },
        onRemote = { call { highAffectionCharacters(threshold).get("count")?.asInt ?: 0 } },
    )
