package com.selvoria.app.data.local

/**
 * 拉取禁漫本子的元数据（标题、章节列表等）。
 *
 * @param request 禁漫下载请求，包含目标 albumId
 * @return 包含标题、章节列表等元数据的 [LocalJmAlbum]
 */
internal suspend fun LocalRepository.fetchLocalJmAlbum(
    request: LocalJmDownloadRequest
): LocalJmAlbum = localJmRankingClient.fetchAlbum(request.albumId)
