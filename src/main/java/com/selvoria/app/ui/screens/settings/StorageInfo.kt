/*
 * Holds cache, database and total sizes, and each getter turns one of them into text through
 * formatFileSize.
 */
package com.selvoria.app.ui.screens.settings

// 存储信息数据类
data class StorageInfo(
    val cacheSize: Long,
    val dbSize: Long,
    val totalSize: Long
) {
    fun getCacheSizeText(): String = formatFileSize(cacheSize)
    fun getDbSizeText(): String = formatFileSize(dbSize)
    fun getTotalSizeText(): String = formatFileSize(totalSize)
}
