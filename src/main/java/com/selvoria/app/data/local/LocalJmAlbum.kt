package com.selvoria.app.data.local

/** 禁漫本子：标题、作者与章节（单章本子只有一章，id 与本子相同）。 */
data class LocalJmAlbum(val id: String, val title: String, val author: String, val chapters: List<LocalJmChapter>)
