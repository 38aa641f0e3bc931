package com.selvoria.app.data.local.db

/**
 * Tags are stored as a JSON array string, defaulting to an empty array rather than null.
 */
data class LocalKnowledgeDocumentEntity(
    val id: String,
    val title: String,
    val content: String,
    val source: String? = null,
    val tagsJson: String = "[]",
    val metadataJson: String? = null,
    val indexed: Boolean = false,
    val createdAt: String,
    val updatedAt: String
)
