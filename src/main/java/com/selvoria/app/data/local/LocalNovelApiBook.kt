package com.selvoria.app.data.local

/** 番茄 API 搜索结果里的一本书。 */
data class LocalNovelApiBook(val bookId: String, val title: String, val author: String = "")
