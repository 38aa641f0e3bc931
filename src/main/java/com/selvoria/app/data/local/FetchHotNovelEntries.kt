/*
 * Forwards a hot-novel request for one ranking period, with cookie, user agent and limit, to the
 * repository's novel client.
 */
package com.selvoria.app.data.local

internal suspend fun fetchHotNovelEntries(
    repository: LocalRepository,
    period: LocalNovelRankingPeriod,
    cookie: String,
    userAgent: String,
    limit: Int
): List<LocalNovelBook> {
    return repository.localNovelClient.fetchHotNovels(
        period, cookie, userAgent, limit
    )
}
