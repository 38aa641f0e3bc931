/*
 * Formats a byte count with one decimal using 1024 steps.
 */
package com.selvoria.app.data.local

import java.util.Locale

/** 文件大小的可读写法（B、KB、MB、GB，1024 进位）。 */
fun LocalRepository.formatLocalFileSize(bytes: Long): String {
    if (bytes < 1024) return "$bytes B"
    val units = listOf("KB", "MB", "GB", "TB")
    var value = bytes / 1024.0
    var unit = 0
    // For example, 1536 bytes give 1.5 KB and 5 × 1024³ bytes give 5.0 GB. Values of 1024 TB or
    // more stay in TB.
    while (value >= 1024 && unit < units.lastIndex) {
        value /= 1024
        unit++
    }
    return String.format(Locale.ROOT, "%.1f %s", value, units[unit])
}
