/*
 * Downloads a skill package over HTTP and either unpacks it as a zip into a map of entry paths to
 * text, or treats the whole body as a single SKILL.md. Each SKILL.md entry becomes one
 * SkillRequest. The skill name comes from the front-matter name: field, then from the enclosing
 * directory, then from the last URL path segment. A reference.md is paired with a SKILL.md by
 * sharing its directory.
 */
package com.selvoria.app.data.local

import com.selvoria.app.data.model.SkillRequest
import okhttp3.OkHttpClient
import okhttp3.Request
import java.io.IOException
import java.util.zip.ZipInputStream

/**
 * 下载 [url] 的技能包：一个 SKILL.md，或一个 zip（每个含 SKILL.md 的目录是一个技能，同目录的 reference.md 一并带上）。
 * 技能名取 SKILL.md 头部（--- 之间）的 name:，没有时取目录名，再没有时取地址里的文件名。
 */
fun fetchSkillPackage(client: OkHttpClient, url: String, enabled: Boolean): List<SkillRequest> {
    // A non-2xx status throws IOException before the body is read, and use closes the response on
    // both paths.
    val bytes = client.newCall(Request.Builder().url(url).build()).execute().use { r ->
        if (!r.isSuccessful) throw IOException("HTTP ${r.code}")
        r.body!!.bytes()
    }
    // Example: "packs/demo.zip?x=1" gives "demo", and "packs/demo/SKILL.md" skips the SKILL.md
    // segment and also gives "demo".
    val urlName = url.substringBefore('?').trimEnd('/').split('/').last { !it.equals("SKILL.md", true) }.substringBeforeLast('.')
    // zip 以 "PK" 开头；其余按一个 SKILL.md 读。
    val files = if (bytes.size > 1 && bytes[0] == 'P'.code.toByte() && bytes[1] == 'K'.code.toByte()) unzipTexts(bytes) else mapOf("SKILL.md" to bytes.toString(Charsets.UTF_8))
    // Only the file name is matched, ignoring case, so "a/b/skill.md" counts and "a/b" becomes its
    // directory; an empty result throws IllegalArgumentException.
    return files.keys.filter { it.substringAfterLast('/').equals("SKILL.md", true) }.map { path ->
        val dir = path.substringBeforeLast('/', "")
        val md = files.getValue(path)
        // Front matter must start at offset 0, because without MULTILINE the ^ anchors to the
        // whole text; with no header, head is empty and every field is null.
        val head = Regex("^---\\s*\\n(.*?)\\n---", RegexOption.DOT_MATCHES_ALL).find(md)?.groupValues?.get(1).orEmpty()
        // Keys are matched at line starts inside the header only, and surrounding double quotes
        // are stripped, so name: "Foo" yields Foo.
        fun field(key: String) = Regex("^$key:\\s*(.+)$", RegexOption.MULTILINE).find(head)?.groupValues?.get(1)?.trim()?.trim('"')
        SkillRequest(
            name = field("name") ?: dir.substringAfterLast('/').ifEmpty { urlName }, description = field("description"),
            enabled = enabled, skillMd = md, referenceMd = files[if (dir.isEmpty()) "reference.md" else "$dir/reference.md"].orEmpty(),
        )
    }.ifEmpty { throw IllegalArgumentException("包里没有 SKILL.md") }
}

/**
 * Every non-directory entry is decoded as UTF-8 and keyed by its name with leading slashes
 * removed; a later entry with the same name overwrites an earlier one.
 */
private fun unzipTexts(bytes: ByteArray): Map<String, String> = buildMap {
    ZipInputStream(bytes.inputStream()).use { zip ->
        generateSequence { zip.nextEntry }.filter { !it.isDirectory }.forEach { put(it.name.trimStart('/'), zip.readBytes().toString(Charsets.UTF_8)) }
    }
}
