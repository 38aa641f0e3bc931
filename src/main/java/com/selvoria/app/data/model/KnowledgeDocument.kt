package com.selvoria.app.data.model

/** A document of the knowledge base; only documents with an id can be indexed. */
data class KnowledgeDocument(
    val id: String? = null,
)
