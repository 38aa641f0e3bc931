/*
 * Skill operations that route each call either to the data.local function of the same name or to
 * an API call wrapped in call. In the remote branch, create and update also save markdown files
 * once the API returns, using the returned skill and the original request. installSkills builds on
 * the other functions: it fetches a package, lists the existing skills, then creates or updates
 * them one by one.
 */
package com.selvoria.app.data.repository

import com.selvoria.app.data.local.createSkill
import com.selvoria.app.data.local.deleteSkill
import com.selvoria.app.data.local.fetchSkillPackage
import com.selvoria.app.data.local.listSkills
import com.selvoria.app.data.local.readSkillFile
import com.selvoria.app.data.local.skillFiles
import com.selvoria.app.data.local.toggleSkill
import com.selvoria.app.data.local.updateSkill
import com.selvoria.app.data.model.Skill
import com.selvoria.app.data.model.SkillFileInfo
import com.selvoria.app.data.model.SkillRequest

// 技能：本地模式读写 Room 与技能目录，服务器模式走 api/skills（SKILL.md、reference.md 另外保存）。

suspend fun UnifiedRepository.listSkills(): Resource<List<Skill>> =
    either(onLocal = { listSkills() }, onRemote = { call { listSkills() } })

suspend fun UnifiedRepository.createSkill(req: SkillRequest): Resource<Skill> = either(
    onLocal = { createSkill(req) },
    onRemote = { call { createSkill(req).also { saveCreatedSkillReference(it, req) } } },
)

suspend fun UnifiedRepository.updateSkill(id: String, req: SkillRequest): Resource<Skill> = either(
    onLocal = { updateSkill(id, req) },
    onRemote = { call { updateSkill(id, req).also { saveUpdatedSkillMarkdown(it, req); saveUpdatedSkillReference(it, req) } } },
)

suspend fun UnifiedRepository.deleteSkill(id: String): Resource<Unit> =
    either(onLocal = { deleteSkill(id) }, onRemote = { call { deleteSkill(id) } })

suspend fun UnifiedRepository.toggleSkill(id: String): Resource<Skill> =
    either(onLocal = { toggleSkill(id) }, onRemote = { call { toggleSkill(id) } })

/** 技能 [name] 的文件（按类型分组用的 type 与相对路径）。 */
suspend fun UnifiedRepository.skillFiles(name: String): Resource<List<SkillFileInfo>> =
    either(onLocal = { skillFiles(name) }, onRemote = { call { listSkillFiles(name) } })

suspend fun UnifiedRepository.readSkillFile(name: String, path: String): Resource<String> = either(
    onLocal = { readSkillFile(name, path) },
    onRemote = { call { readSkillFile(name, path).get("content").asString } },
)

/** 安装 [url] 的技能包（见 fetchSkillPackage）：新名字新建；同名技能在 [overwrite] 时更新，否则跳过。返回装上的技能。 */
suspend fun UnifiedRepository.installSkills(url: String, overwrite: Boolean, enabled: Boolean): Resource<List<Skill>> {
    // The package is fetched through localResult with the local http client in both modes; only
    // the installs below go through either.
    val requests = localResult { fetchSkillPackage(local.httpClient, url, enabled) }
    if (requests !is Resource.Success) return requests as Resource.Error
    // If listing fails, existing is empty and every skill in the package is created as new.
    val existing = (listSkills() as? Resource.Success)?.data.orEmpty()
    val results = requests.data.mapNotNull { req ->
        val old = existing.firstOrNull { it.name == req.name.trim() }
        // Names are compared after trimming the request name, so " notes " matches an existing
        // skill named notes. Updates address the old skill by id, or by name when it has no id.
        // With overwrite false, a same-named skill yields null and is left out of the result.
        if (old == null) createSkill(req) else if (overwrite) updateSkill(old.id ?: old.name, req) else null
    }
    // The first error is returned for the whole call, even though earlier skills were already
    // installed. Otherwise every result is a Success, and the skills come back in package order.
    return results.filterIsInstance<Resource.Error>().firstOrNull() ?: Resource.Success(results.map { (it as Resource.Success).data })
}
