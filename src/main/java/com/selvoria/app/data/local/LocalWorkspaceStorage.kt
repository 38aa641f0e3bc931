/*
 * Builds workspace paths under filesDir and keeps them there by checking session ids and relative
 * paths.
 */
package com.selvoria.app.data.local

import java.io.File

/** Agent 会话的工作区：filesDir/workspaces/<会话 id>，沙箱命令与文件工具都只在其中进行。 */
object LocalWorkspaceStorage {
    fun resolve(filesDir: File, sessionId: String): File? {
        // Rejects ids such as "", "..", ".x" or "a/b", so a session directory is always one plain
        // level below workspaces.
        if (sessionId.isBlank() || sessionId.startsWith(".") || sessionId.any { it == '/' || it == '\\' }) return null
        return File(filesDir, "workspaces/$sessionId").apply { mkdirs() }.takeIf { it.isDirectory }
    }

    /** 工作区内的相对路径；试图走出工作区（../ 或绝对路径）时为 null。 */
    fun child(workspace: File, path: String): File? {
        val root = workspace.canonicalFile
        val file = File(root, path.trimStart('/')).canonicalFile
        // Comparing canonical paths plus a separator stops a sibling such as ws2 from passing as
        // inside ws.
        return file.takeIf { it == root || it.path.startsWith(root.path + File.separator) }
    }
}
