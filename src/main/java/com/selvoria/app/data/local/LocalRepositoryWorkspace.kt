/*
 * Lists, uploads and deletes files in one session's workspace, and returns each file as a JSON
 * entry. Every path goes through workspaceFile first. That function resolves the session directory
 * with LocalWorkspaceStorage and keeps the relative path inside it, so a path that escapes fails
 * before the disk is touched.
 */
package com.selvoria.app.data.local

import com.google.gson.JsonObject
import okhttp3.MultipartBody
import okio.Buffer
import java.io.File
import java.net.URLConnection

// 会话工作区里的文件（聊天附件、工作区页）：与 Agent 的沙箱和文件工具是同一个目录。

private fun LocalRepository.workspaceOf(sessionId: String): File =
    appContext?.filesDir?.let { LocalWorkspaceStorage.resolve(it, sessionId) } ?: throw IllegalStateException("会话工作区不可用")

/** 工作区内 [path] 处的文件或目录；走出工作区时抛出。 */
fun LocalRepository.workspaceFile(sessionId: String, path: String): File =
    LocalWorkspaceStorage.child(workspaceOf(sessionId), path) ?: throw IllegalArgumentException("路径不在工作区内：$path")

/** 条目的 JSON（与服务器的格式相同）：name, type（file / directory）, size, path（相对工作区）, mime_type。 */
private fun workspaceEntry(root: File, f: File): JsonObject = JsonObject().apply {
    addProperty("name", f.name)
    addProperty("type", if (f.isDirectory) "directory" else "file")
    addProperty("size", if (f.isDirectory) 0 else f.length())
    // Both sides are made canonical so the relative path comes out right. invariantSeparatorsPath
    // always uses forward slashes, whatever the platform.
    addProperty("path", f.canonicalFile.relativeTo(root.canonicalFile).invariantSeparatorsPath)
    addProperty("mime_type", if (f.isDirectory) "" else URLConnection.guessContentTypeFromName(f.name).orEmpty())
}

/** [path] 目录下的条目，目录在前、再按名字。 */
fun LocalRepository.listWorkspaceFiles(sessionId: String, path: String): List<JsonObject> {
    val root = workspaceOf(sessionId)
    // If the path is a plain file or doesn't exist, listFiles returns null, and the result is an
    // empty list rather than an error.
    return workspaceFile(sessionId, path).listFiles().orEmpty()
        .sortedWith(ThenByNameComparator(DirectoryFirstComparator()))
        .map { workspaceEntry(root, it) }
}

/** 把 multipart 的文件部分存进工作区（文件名可带相对目录，同名覆盖），返回它的条目。 */
fun LocalRepository.saveWorkspaceFile(sessionId: String, part: MultipartBody.Part): JsonObject {
    val disposition = part.headers?.get("Content-Disposition").orEmpty()
    // Takes the first quoted filename parameter. For example, filename="notes/a.txt" ends up at
    // notes/a.txt, with the notes directory created if needed.
    val name = Regex("filename=\"([^\"]*)\"").find(disposition)?.groupValues?.get(1)
        ?.takeIf { it.isNotBlank() } ?: throw IllegalArgumentException("缺少文件名")
    val file = workspaceFile(sessionId, name).apply { parentFile?.mkdirs() }
    file.outputStream().use { out -> Buffer().also { part.body.writeTo(it) }.writeTo(out) }
    return workspaceEntry(workspaceOf(sessionId), file)
}

fun LocalRepository.deleteWorkspaceFile(sessionId: String, path: String) {
    val file = workspaceFile(sessionId, path)
    // Deleting the workspace root itself is refused. A recursive delete that only partly succeeds
    // also throws.
    if (file == workspaceOf(sessionId).canonicalFile || !file.deleteRecursively()) throw IllegalStateException("删除失败：$path")
}
