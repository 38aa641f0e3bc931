package com.selvoria.app.data.local

// Falls back to the given book when no detail could be fetched.
internal suspend fun fetchLocalNovelDetail(
    repository: LocalRepository,
    book: LocalNovelBook,
    cookie: String,
    userAgent: String
): LocalNovelBook {
    // Only book.id is sent; the other fields serve just as the fallback.
    return repository.localNovelClient.fetchBookDetail(
        book.id,
        cookie,
        userAgent
    ) ?: book
}
