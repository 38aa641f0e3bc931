package com.selvoria.app.data.local

/** 一本小说：wenku8 的文章 id 或番茄的 book_id；[platform] 是 "wenku8" 或 "fanqie"。 */
data class LocalNovelBook(
    val id: String,
    val title: String,
    val author: String,
    val url: String,
    val platform: String,
    val intro: String = "",
)
