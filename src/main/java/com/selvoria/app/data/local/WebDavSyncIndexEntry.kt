/*
 * Sync metadata for one record: content hash, update time, deletion flag and delta.
 */
package com.selvoria.app.data.local

data class WebDavSyncIndexEntry(
    val hash: String = "",
    val updatedAt: String = "",
    val deleted: Boolean = false,
    val delta: String = ""
)
