/*
 * One synced record: its key, type, id, update time, deletion flag, hash and an optional Gson JSON
 * payload.
 */
package com.selvoria.app.data.local

import com.google.gson.JsonObject

data class WebDavSyncRecord(
    val key: String = "",
    val type: String = "",
    val id: String = "",
    val updatedAt: String = "",
    val deleted: Boolean = false,
    val hash: String = "",
    val value: JsonObject? = null
)
