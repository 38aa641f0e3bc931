/*
 * Fetches an API book's text through the repository's novel client, keyed by book id.
 */
package com.selvoria.app.data.local

internal fun downloadApiBookContent(
    repository: LocalRepository,
    apiBook: LocalNovelApiBook
): String {
    return repository.localNovelClient.downloadApiBook(apiBook.bookId)
}
