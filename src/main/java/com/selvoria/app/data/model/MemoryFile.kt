package com.selvoria.app.data.model

/**
 * A memory file: the memories of one character that share a memory path; its [path] is the key
 * for expanding, opening and deleting it. [content] joins the contents of its entries in time order.
 */
data class MemoryFile(
    val path: String = "",
    val characterId: String = "",
    val characterName: String = "",
    val category: String = "",
    val title: String = "",
    val content: String = "",
    val entryCount: Int = 0,
    val updatedAt: String? = null,
)
