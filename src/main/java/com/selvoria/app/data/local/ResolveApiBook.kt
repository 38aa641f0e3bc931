package com.selvoria.app.data.local

/**
 * Always returns a book, and the author is "未知" when API info is missing.
 */
internal suspend fun resolveApiBook(
    repository: LocalRepository,
    apiBook: LocalNovelApiBook
): LocalNovelBook {
    // Without API info, build a minimal book from the API entry itself
    return repository.localNovelClient.fetchApiBookInfo(apiBook.bookId)
        ?: LocalNovelBook(
            id = apiBook.bookId,
            title = apiBook.title,
            author = "未知",
            url = "https://fanqienovel.com/page/${apiBook.bookId}",
            platform = "fanqie"
        )
}
