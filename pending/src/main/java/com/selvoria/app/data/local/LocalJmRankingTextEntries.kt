package com.selvoria.app.data.local

private suspend fun LocalRepository.localJmRankingTextEntries(
    period: LocalJmRankingPeriod,
): List<LocalJmRankingEntry> {
    // Returns the client's list as is, without filtering or reordering.
    return localJmRankingClient.fetchRanking(period)
}
