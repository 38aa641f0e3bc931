package com.selvoria.app.data.local

/** 一章的页图文件名，按页序。 */
data class LocalJmPhoto(val id: String, val title: String, val imageFiles: List<String>)
