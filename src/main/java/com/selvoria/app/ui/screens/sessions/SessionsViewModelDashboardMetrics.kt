/*
 * Runs four dashboard metric requests at the same time and bundles their results.
 */
package com.selvoria.app.ui.screens.sessions

import com.selvoria.app.data.repository.listWorldBooks
import kotlinx.coroutines.async
import kotlinx.coroutines.coroutineScope

internal suspend fun SessionsViewModel.loadDashboardMetricsResults(): DashboardMetricsLoadResults {
    // Inside coroutineScope, if one request throws, the others are cancelled and the exception
    // leaves this function.
    return coroutineScope {
        val stats = async { statsRequest() }
        val rankings = async { rankingsRequest() }
        val highAffinity = async { highAffectionCountRequest() }
        val worldBooks = async { unified.listWorldBooks() }
        // The total wait is about that of the slowest request, not the sum of all four.
        DashboardMetricsLoadResults(
            stats.await(),
            rankings.await(),
            highAffinity.await(),
            worldBooks.await(),
        )
    }
}
