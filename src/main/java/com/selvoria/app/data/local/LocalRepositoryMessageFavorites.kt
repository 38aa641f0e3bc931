/*
 * Each favorite row is one collection holding a JSON array of message ids. Listing joins those ids
 * against the session's current messages and builds the response maps. Adding keeps only ids that
 * exist in the session.
 */
package com.selvoria.app.data.local

import com.google.gson.JsonElement
import com.selvoria.app.data.local.db.LocalMessageFavoriteEntity
import com.selvoria.app.data.model.MessageFavoriteRequest
import java.util.UUID

// 消息收藏夹：一次收藏的几条消息成一个收藏集（标题可空），表里存消息 id 的 JSON 数组。
// JSON 形状与服务器的 api/sessions/{id}/favorites 相同。

/** {collections: [{id, title, created_at, messages: [{message_id, role, content, timestamp}]}]}，新的在前。 */
suspend fun LocalRepository.listMessageFavorites(sessionId: String): JsonElement {
    // Messages are indexed by id so each collection's ids can be looked up directly.
    val byId = messageDao.listBySession(sessionId).associateBy { it.id }
    val collections = db.messageFavoriteDao().listBySession(sessionId).map { fav ->
        val ids = runCatching { gson.fromJson(fav.messageIdsJson, Array<String>::class.java).toList() }.getOrDefault(emptyList())
        // 已删除的消息不再列出。
        val messages = ids.mapNotNull(byId::get).map { mapOf("message_id" to it.id, "role" to it.role, "content" to it.content, "timestamp" to it.timestamp) }
        // Within a collection, messages keep the stored id order. An id array that fails to parse
        // gives the collection an empty message list.
        mapOf("id" to fav.id, "title" to fav.title, "created_at" to fav.createdAt, "messages" to messages)
    }
    return gson.toJsonTree(mapOf("collections" to collections))
}

/** 新建一个收藏集，返回 {success, id}；没有找到任何一条消息时 success 为 false。 */
suspend fun LocalRepository.addMessageFavorites(sessionId: String, req: MessageFavoriteRequest): JsonElement {
    // Filtering the session's list rather than the request keeps only ids in this session, in
    // session order, with request duplicates collapsed.
    val ids = messageDao.listBySession(sessionId).map { it.id }.filter { it in req.messageIds }
    // If none of the ids belong to this session, for example ids from another session, nothing is
    // stored and success is false.
    if (ids.isEmpty()) return gson.toJsonTree(mapOf("success" to false, "error" to "没有可收藏的消息"))
    val id = UUID.randomUUID().toString()
    // A null title is stored as "".
    db.messageFavoriteDao().upsert(LocalMessageFavoriteEntity(id, sessionId, req.title.orEmpty(), gson.toJson(ids), nowIso()))
    return gson.toJsonTree(mapOf("success" to true, "id" to id))
}

suspend fun LocalRepository.deleteMessageFavorite(favoriteId: String) = db.messageFavoriteDao().deleteById(favoriteId)
