/*
 * Manages local-mode skills. Metadata rows in the skill DAO map to Skill, while the skill's files
 * live in localSkillStorage under a directory named after the skill. Because the name doubles as
 * the directory, create and update validate it and check uniqueness first. An update that renames
 * writes under the new name before deleting the old directory. Files listed from storage are
 * classified by their path for display.
 */
package com.selvoria.app.data.local

import com.google.gson.JsonParser
import com.google.gson.reflect.TypeToken
import com.selvoria.app.data.local.db.LocalSkillEntity
import com.selvoria.app.data.model.Skill
import com.selvoria.app.data.model.SkillFileInfo
import com.selvoria.app.data.model.SkillRequest
import kotlinx.coroutines.coroutineScope

// 技能（本地模式）：元数据在 local_skills，SKILL.md 与 reference.md 在 localSkillStorage 的技能目录。

fun LocalRepository.toSkill(e: LocalSkillEntity) = Skill(
    id = e.id,
    name = e.name,
    description = e.description,
    aliases = runCatching { gson.fromJson<List<String>>(e.aliasesJson, object : TypeToken<List<String>>() {}.type) }.getOrNull().orEmpty(),
    enabled = e.enabled,
    parameters = e.parametersJson?.let { JsonParser.parseString(it) },
    createdAt = e.createdAt,
)

/** 技能名也是目录名：不能为空、以点开头或含路径分隔符。 */
fun validateSkillNameValue(name: String) {
    // Validation, the uniqueness check and storage all use the trimmed name, so " a " and "a"
    // count as the same skill.
    val n = name.trim()
    require(n.isNotEmpty() && !n.startsWith(".") && '/' !in n && '\\' !in n) { "技能名不合法：$name" }
}

suspend fun LocalRepository.ensureUniqueSkillName(name: String, exceptId: String? = null) {
    // exceptId lets an update keep its own name without tripping the duplicate check.
    val other = db.skillDao().getByName(name.trim())
    if (other != null && other.id != exceptId) throw IllegalArgumentException("Skill「${name.trim()}」已存在")
}

suspend fun LocalRepository.listSkills(): List<Skill> = db.skillDao().listAll().map(::toSkill)

private suspend fun LocalRepository.skillEntity(id: String) = db.skillDao().getById(id) ?: throw NoSuchElementException(id)

suspend fun LocalRepository.createSkill(req: SkillRequest): Skill = coroutineScope { CreateSkillBlock(req, this@createSkill)(this) }

/** 改名时技能目录随之改名（先写新目录，再删旧目录）。 */
suspend fun LocalRepository.updateSkill(id: String, req: SkillRequest): Skill {
    val old = skillEntity(id)
    validateSkillNameValue(req.name)
    ensureUniqueSkillName(req.name, exceptId = id)
    val e = old.copy(
        name = req.name.trim(), description = req.description, aliasesJson = gson.toJson(req.aliases),
        enabled = req.enabled, parametersJson = req.parameters?.let { gson.toJson(it) },
    )
    // When localSkillStorage is null, no files are written, but the row is still saved.
    localSkillStorage?.save(e.name, req.skillMd, req.referenceMd)
    // The old directory is deleted only after the new one is written, so a failed save leaves the
    // old files in place.
    if (e.name != old.name) localSkillStorage?.delete(old.name)
    db.skillDao().upsert(e)
    return toSkill(e)
}

suspend fun LocalRepository.deleteSkill(id: String) {
    // The row is loaded first because its name is needed to delete the directory after the row is
    // gone.
    val e = skillEntity(id)
    db.skillDao().deleteById(id)
    localSkillStorage?.delete(e.name)
}

suspend fun LocalRepository.toggleSkill(id: String): Skill {
    val e = skillEntity(id).let { it.copy(enabled = !it.enabled) }
    db.skillDao().upsert(e)
    return toSkill(e)
}

/** 技能目录里的文件，按类型分组：core（SKILL.md）、reference、script、resource、license、other。 */
fun LocalRepository.skillFiles(name: String): List<SkillFileInfo> =
    localSkillStorage?.listFiles(name).orEmpty().map { SkillFileInfo(skillFileType(it), it) }

fun skillFileType(path: String): String {
    val lower = path.lowercase()
    val file = lower.substringAfterLast('/')
    // The first match wins. "references/license.txt" is license, and "scripts/reference.py" is
    // reference, not script.
    return when {
        file == "skill.md" -> "core"
        file.startsWith("license") -> "license"
        file.startsWith("reference") || lower.startsWith("references/") -> "reference"
        // The extension check also catches files outside scripts/, e.g. "tools/run.sh" is script.
        // A file name without a dot is compared whole against the set.
        lower.startsWith("scripts/") || file.substringAfterLast('.') in setOf("py", "sh", "js", "ts", "kt") -> "script"
        lower.startsWith("assets/") || lower.startsWith("resources/") -> "resource"
        else -> "other"
    }
}

fun LocalRepository.readSkillFile(name: String, path: String): String =
    localSkillStorage?.readFile(name, path) ?: throw NoSuchElementException(path)
