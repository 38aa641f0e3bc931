package com.selvoria.app.data.local

/** 排行榜上的一个本子。 */
data class LocalJmRankingEntry(val id: String, val title: String, val author: String)
