package com.selvoria.app.data.local

/** 本子的一章（JM 的 photo）。 */
data class LocalJmChapter(val id: String, val title: String)
