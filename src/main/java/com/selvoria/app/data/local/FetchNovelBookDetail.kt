/*
 * Fetches a book's detail by its id through the repository's client, and returns the given book
 * unchanged when the result is null.
 */
package com.selvoria.app.data.local

internal suspend fun fetchNovelBookDetail(
    repository: LocalRepository,
    webBook: LocalNovelBook,
    cookie: String,
    userAgent: String
): LocalNovelBook {
    return repository.localNovelClient.fetchBookDetail(
        webBook.id,
        cookie,
        userAgent
    ) ?: webBook
}
