package com.selvoria.app.data.local

/**
 * Uses the first photo's id, so photos must be non-empty; an empty list makes first() throw
 * NoSuchElementException.
 */
internal suspend fun LocalRepository.fetchLocalJmScrambleId(
    album: LocalJmAlbum,
    photos: List<LocalJmPhoto>,
): Long =
    localJmRankingClient.fetchScrambleId(
        album,
        photos.first().id
    )
