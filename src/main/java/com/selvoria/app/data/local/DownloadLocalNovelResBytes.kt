/*
 * Downloads raw text bytes through the repository's novel client with the given cookie and user
 * agent, returning its nullable result unchanged.
 */
package com.selvoria.app.data.local

internal suspend fun downloadLocalNovelResBytes(
    repository: LocalRepository,
    resValue: String,
    cookie: String,
    userAgent: String
): ByteArray? {
    return repository.localNovelClient.downloadWenku8Txt(
        resValue,
        cookie,
        userAgent
    )
}
