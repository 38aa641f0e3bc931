package com.selvoria.app.data.local

/** 一次禁漫下载：本子 id（纯数字，去掉 JM 前缀）。 */
data class LocalJmDownloadRequest(val albumId: String)
