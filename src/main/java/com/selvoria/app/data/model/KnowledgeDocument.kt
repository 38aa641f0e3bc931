package com.selvoria.app.data.model

import com.google.gson.annotations.SerializedName

/** A document of the knowledge base; only documents with an id can be indexed. */
data class KnowledgeDocument(
    val id: String? = null,
    val title: String = "",
    val content: String = "",
    val source: String? = null,
    val tags: List<String> = emptyList(),
    /** Its chunks carry embeddings and can be found by search. */
    val indexed: Boolean = false,
    @SerializedName("created_at") val createdAt: String? = null,
    @SerializedName("updated_at") val updatedAt: String? = null,
)
