/*
 * Stores and reads skill files in one directory per skill. dir trims the name and rejects empty
 * names, names starting with a dot and names containing a slash. Every operation treats a rejected
 * name as absent.
 */
package com.selvoria.app.data.local.ai

import java.io.File

/**
 * 本地技能的文件：每个技能一个目录 <root>/<技能名>，内有 SKILL.md（说明）与 reference.md（参考），
 * 也可放其他文件。路径都限制在技能目录内。
 */
class LocalSkillStorage(private val root: File) {
    private fun dir(name: String): File? =
        name.trim().takeIf { it.isNotEmpty() && !it.startsWith(".") && '/' !in it && '\\' !in it }?.let { File(root, it) }

    fun exists(name: String): Boolean = dir(name)?.exists() == true

    fun save(name: String, skillMd: String, referenceMd: String) {
        val d = dir(name) ?: throw IllegalArgumentException("技能名不合法：$name")
        // Creates the directory if needed; both files are overwritten.
        d.mkdirs()
        File(d, "SKILL.md").writeText(skillMd)
        File(d, "reference.md").writeText(referenceMd)
    }

    fun delete(name: String) {
        dir(name)?.deleteRecursively()
    }

    /** 技能目录里的文件（相对路径），不存在时为空。 */
    fun listFiles(name: String): List<String> {
        val d = dir(name)?.takeIf { it.isDirectory } ?: return emptyList()
        return d.walkTopDown().filter { it.isFile }.map { it.relativeTo(d).path }.sorted().toList()
    }

    fun readFile(name: String, path: String = "SKILL.md"): String? {
        val d = dir(name)?.canonicalFile ?: return null
        // Both paths are canonicalised and the file must lie strictly inside the skill directory,
        // so "../x", or the directory itself, returns null.
        val f = File(d, path.trimStart('/')).canonicalFile
        if (!f.path.startsWith(d.path + File.separator) || !f.isFile) return null
        return f.readText()
    }
}
