/*
 * Passes the search term to the novel client's API lookup and returns its list.
 */
package com.selvoria.app.data.local

internal suspend fun searchLocalNovelApi(repository: LocalRepository, searchTerm: String): List<LocalNovelApiBook> {
    return repository.localNovelClient.findFromApi(searchTerm)
}
