/*
 * Session management for both modes. Local mode has dedicated functions for rename, pin,
 * favourite, archive and restore. Remote mode sends all of these to the generic update endpoint
 * with a single-field map keyed by Session JSON names, such as display_name, pinned, favorite or
 * archived. For archive and restore the server's Session reply is converted to a JsonElement with
 * the local Gson instance, so both modes return the same type.
 */
package com.selvoria.app.data.repository

import com.google.gson.JsonElement
import com.selvoria.app.data.local.archiveSession
import com.selvoria.app.data.local.createSession
import com.selvoria.app.data.local.deleteSession
import com.selvoria.app.data.local.favoriteSession
import com.selvoria.app.data.local.getSession
import com.selvoria.app.data.local.listSessions
import com.selvoria.app.data.local.pinSession
import com.selvoria.app.data.local.renameSession
import com.selvoria.app.data.local.restoreSession
import com.selvoria.app.data.local.updateSession
import com.selvoria.app.data.model.CreateSessionRequest
import com.selvoria.app.data.model.Session

// 会话：本地模式读写 Room，服务器模式走 api/sessions。

suspend fun UnifiedRepository.listSessions(): Resource<List<Session>> =
    either(onLocal = { listSessions() }, onRemote = { call { listSessions() } })

/**
 * Fetches one session by id through either.
 */
suspend fun UnifiedRepository.getSession(id: String): Resource<Session> =
    either(onLocal = { getSession(id) }, onRemote = { call { getSession(id) } })

/**
 * Creates a session from the request on the chosen side and returns the stored session.
 */
suspend fun UnifiedRepository.createSession(req: CreateSessionRequest): Resource<Session> =
    either(onLocal = { createSession(req) }, onRemote = { call { createSession(req) } })

/** [changes] 用 [Session] 的 JSON 字段名，如 mapOf("plot_mode" to true)。 */
suspend fun UnifiedRepository.updateSession(id: String, changes: Map<String, Any?>): Resource<Session> =
    either(onLocal = { updateSession(id, changes) }, onRemote = { call { updateSession(id, changes) } })

/**
 * The remote body is {"display_name": name}.
 */
suspend fun UnifiedRepository.renameSession(id: String, name: String): Resource<Session> =
    either(onLocal = { renameSession(id, name) }, onRemote = { call { updateSession(id, mapOf("display_name" to name)) } })

/**
 * The remote body is {"pinned": pinned}, so passing false unpins.
 */
suspend fun UnifiedRepository.pinSession(id: String, pinned: Boolean): Resource<Session> =
    either(onLocal = { pinSession(id, pinned) }, onRemote = { call { updateSession(id, mapOf("pinned" to pinned)) } })

/**
 * The remote body is {"favorite": favorite}, so passing false removes the mark.
 */
suspend fun UnifiedRepository.favoriteSession(id: String, favorite: Boolean): Resource<Session> =
    either(onLocal = { favoriteSession(id, favorite) }, onRemote = { call { updateSession(id, mapOf("favorite" to favorite)) } })

/**
 * The remote body is {"archived": true}; the returned Session is turned into a JSON tree to match
 * the local return type.
 */
suspend fun UnifiedRepository.archiveSession(id: String): Resource<JsonElement> =
    either(onLocal = { archiveSession(id) }, onRemote = { call { local.gson.toJsonTree(updateSession(id, mapOf("archived" to true))) } })

/**
 * Same as archiveSession but with archived false, and the reply is converted to JSON in the same
 * way.
 */
suspend fun UnifiedRepository.restoreSession(id: String): Resource<JsonElement> =
    either(onLocal = { restoreSession(id) }, onRemote = { call { local.gson.toJsonTree(updateSession(id, mapOf("archived" to false))) } })

/** 会话的消息一并删除。 */
suspend fun UnifiedRepository.deleteSession(id: String): Resource<Unit> =
    either(onLocal = { deleteSession(id) }, onRemote = { call { deleteSession(id) } })
