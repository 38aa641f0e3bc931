package com.selvoria.app.data.repository

import com.selvoria.app.data.local.countHighAffectionCharacters
<<<<<<< HEAD

// 统计：本地模式由 Room 算出，服务器模式走 api/stats。

=======
import com.selvoria.app.data.local.tokenRankings
import com.selvoria.app.data.local.tokenStats
import com.selvoria.app.data.model.TokenRankings
import com.selvoria.app.data.model.TokenStats

// 统计：本地模式由 Room 算出，服务器模式走 api/stats。

suspend fun UnifiedRepository.tokenStats(period: String): Resource<TokenStats> =
    either(onLocal = { tokenStats(period) }, onRemote = { call { tokenStats(period) } })

suspend fun UnifiedRepository.tokenRankings(): Resource<TokenRankings> =
    either(onLocal = { tokenRankings() }, onRemote = { call { tokenRankings() } })

>>>>>>> wt-nav
suspend fun UnifiedRepository.countHighAffectionCharacters(threshold: Int): Resource<Int> =
    either(
        onLocal = { countHighAffectionCharacters(threshold) },
        onRemote = { call { highAffectionCharacters(threshold).get("count")?.asInt ?: 0 } },
    )
