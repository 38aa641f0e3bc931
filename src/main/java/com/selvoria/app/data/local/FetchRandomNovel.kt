/*
 * Asks the repository's novel client for one random book drawn from the hot list.
 */
package com.selvoria.app.data.local

internal suspend fun fetchRandomNovel(
    repository: LocalRepository,
    cookie: String,
    userAgent: String
): LocalNovelBook {
    return repository.localNovelClient.fetchRandomFromHot(cookie, userAgent)
}
