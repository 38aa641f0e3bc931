/*
 * Searches books through the repository's novel client, forwarding cookie and user agent.
 */
package com.selvoria.app.data.local

internal suspend fun searchLocalNovelWeb(
    repository: LocalRepository,
    searchTerm: String,
    byAuthor: Boolean,
    cookie: String,
    userAgent: String
): List<LocalNovelBook> {
    // A byAuthor value of true sends "author" as the search field; false sends "articlename".
    return repository.localNovelClient.searchBooks(
        searchTerm,
        if (byAuthor) "author" else "articlename",
        cookie,
        userAgent
    )
}
