package com.selvoria.app.data.local

private suspend fun LocalRepository.localJmDownloadPdfTextScrambleId(
    album: LocalJmAlbum,
    photos: List<LocalJmPhoto>,
): Long =
    localJmRankingClient.fetchScrambleId(
        album,
        photos.first().id
    )
