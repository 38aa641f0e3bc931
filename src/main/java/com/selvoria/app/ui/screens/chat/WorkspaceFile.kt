/*
 * Holds one workspace entry; a type of "directory" marks folders, anything else a file.
 */
package com.selvoria.app.ui.screens.chat

/**
 * 会话工作区文件
 */
data class WorkspaceFile(
    val name: String,
    val type: String,
    val size: Long,
    val path: String,
    val mimeType: String = "",
) {
    val isDirectory: Boolean get() = type == "directory"
}
