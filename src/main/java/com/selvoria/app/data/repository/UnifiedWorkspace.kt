/*
 * Session-workspace file operations. Every call takes the session id first and a path relative to
 * that workspace. Listing and delete pass straight to the data.local or API function of the same
 * name, while a local upload goes through saveWorkspaceFile. fetchWorkspaceFile gives callers a
 * real File in either mode: the workspace file itself, or a downloaded copy in the cache.
 */
package com.selvoria.app.data.repository

import com.google.gson.JsonElement
import com.google.gson.JsonObject
import com.selvoria.app.data.local.deleteWorkspaceFile
import com.selvoria.app.data.local.listWorkspaceFiles
import com.selvoria.app.data.local.saveWorkspaceFile
import com.selvoria.app.data.local.workspaceFile
import okhttp3.MultipartBody
import java.io.File

// 会话工作区：本地模式是 filesDir/workspaces/<会话 id>（Agent 的沙箱与文件工具也用它），
// 服务器模式走 api/sessions/{id}/workspace/files。条目是 {name, type, size, path, mime_type}。

/** [path]（相对工作区，空为根目录）下的条目，目录在前。 */
suspend fun UnifiedRepository.listWorkspaceFiles(sessionId: String, path: String = ""): Resource<List<JsonObject>> =
    either(onLocal = { listWorkspaceFiles(sessionId, path) }, onRemote = { call { listWorkspaceFiles(sessionId, path) } })

/** 上传到工作区根目录，回复是新文件的条目。 */
suspend fun UnifiedRepository.uploadWorkspaceFile(sessionId: String, file: MultipartBody.Part): Resource<JsonElement?> =
    either(onLocal = { saveWorkspaceFile(sessionId, file) }, onRemote = { call { uploadWorkspaceFile(sessionId, file) } })

/**
 * path is relative to the workspace root, as in listWorkspaceFiles.
 */
suspend fun UnifiedRepository.deleteWorkspaceFile(sessionId: String, path: String): Resource<Unit> =
    either(onLocal = { deleteWorkspaceFile(sessionId, path) }, onRemote = { call { deleteWorkspaceFile(sessionId, path) } })

/** 可以在本机读取的文件：本地模式就是工作区里的文件，服务器模式下载到 [cacheDir]/workspace/<会话 id>/ 下。 */
suspend fun UnifiedRepository.fetchWorkspaceFile(sessionId: String, path: String, cacheDir: File): Resource<File> =
    either(
        onLocal = { workspaceFile(sessionId, path).takeIf { it.isFile } ?: throw IllegalStateException("文件不存在：$path") },
        onRemote = {
            call {
                // Only the last path segment is kept, so docs/notes/a.txt lands at
                // workspace/<session id>/a.txt under cacheDir. The parent directories are created
                // before the first write.
                val target = File(cacheDir, "workspace/$sessionId/${path.substringAfterLast('/')}").apply { parentFile?.mkdirs() }
                // use closes both the response body and the output stream, even when the copy
                // throws.
                downloadWorkspaceFile(sessionId, path).use { body -> target.outputStream().use { body.byteStream().copyTo(it) } }
                // Returned after the stream has been fully copied and closed, so the caller can
                // read the file right away.
                target
            }
        },
    )
