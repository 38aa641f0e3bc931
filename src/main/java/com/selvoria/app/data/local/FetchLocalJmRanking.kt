/*
 * Passes the period straight to the repository's ranking client.
 */
package com.selvoria.app.data.local

internal suspend fun LocalRepository.fetchLocalJmRanking(
    period: LocalJmRankingPeriod,
): List<LocalJmRankingEntry> {
    // Returns the client's list as is, without filtering or reordering.
    return localJmRankingClient.fetchRanking(period)
}
