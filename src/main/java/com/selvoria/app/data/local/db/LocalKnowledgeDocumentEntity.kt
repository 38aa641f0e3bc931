/*
 * Room entity for one stored knowledge document per row, keyed by a string id.
 */
package com.selvoria.app.data.local.db

import androidx.room.ColumnInfo
import androidx.room.Entity
import androidx.room.PrimaryKey

/**
 * Tags and metadata are stored as JSON text, timestamps as plain strings; tags default to an empty
 * JSON array and indexed starts false.
 */
@Entity(tableName = "local_knowledge_documents")
data class LocalKnowledgeDocumentEntity(
    @PrimaryKey val id: String,
    val title: String,
    val content: String,
    val source: String? = null,
    @ColumnInfo(name = "tags_json") val tagsJson: String = "[]",
    @ColumnInfo(name = "metadata_json") val metadataJson: String? = null,
    val indexed: Boolean = false,
    @ColumnInfo(name = "created_at") val createdAt: String,
    @ColumnInfo(name = "updated_at") val updatedAt: String
)
