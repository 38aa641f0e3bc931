package com.selvoria.app.data.model

import com.google.gson.annotations.SerializedName

/** One hit of a knowledge-base search: a chunk of a document and how well it matched. */
data class KnowledgeSearchResult(
    @SerializedName("document_id") val documentId: String? = null,
    val content: String = "",
    val score: Double = 0.0,
    /** The document's title. */
    val title: String? = null,
)
