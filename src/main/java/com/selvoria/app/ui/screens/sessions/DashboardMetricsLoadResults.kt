package com.selvoria.app.ui.screens.sessions

import com.selvoria.app.data.model.TokenRankings
import com.selvoria.app.data.model.TokenStats
import com.selvoria.app.data.model.WorldBook
import com.selvoria.app.data.repository.Resource

/**
 * Each load keeps its own Resource, so they succeed or fail separately.
 */
internal data class DashboardMetricsLoadResults(
    val stats: Resource<TokenStats>,
    val rankings: Resource<TokenRankings>,
    val highAffectionCount: Resource<Int>,
    val worldBooks: Resource<List<WorldBook>>
)
