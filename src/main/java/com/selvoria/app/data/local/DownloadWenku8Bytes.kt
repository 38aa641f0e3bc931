/*
 * Fetches a novel book's TXT bytes by article id, sending the cookie and user agent the repository
 * reads at call time.
 */
package com.selvoria.app.data.local

internal fun downloadWenku8Bytes(
    repository: LocalRepository,
    book: LocalNovelBook
): ByteArray {
    return repository.localNovelClient.downloadWenku8Txt(
        articleId = book.id,
        cookie = repository.readWenku8Cookie(),
        userAgent = repository.readWenku8UserAgent()
    )
}
