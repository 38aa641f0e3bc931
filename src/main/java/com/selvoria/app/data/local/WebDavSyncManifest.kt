/*
 * Versioned sync manifest: a revision counter plus index entries stored by key.
 */
package com.selvoria.app.data.local

data class WebDavSyncManifest(
    val version: Int = 1,
    var revision: Long = 0,
    var updatedAt: String = "",
    val records: MutableMap<String, WebDavSyncIndexEntry> = mutableMapOf()
)
