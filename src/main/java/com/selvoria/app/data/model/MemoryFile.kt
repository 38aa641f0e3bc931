package com.selvoria.app.data.model

/** A memory file; its [path] is the key for expanding, opening and deleting it. */
data class MemoryFile(
    val path: String = "",
)
