package com.selvoria.app.data.local

import com.selvoria.app.data.local.db.LocalSkillEntity
import com.selvoria.app.data.model.Skill
import com.selvoria.app.data.model.SkillRequest
import java.util.UUID
import kotlinx.coroutines.CoroutineScope

/**
 * Create a new local skill.
 * Writes SKILL.md and reference.md to disk, then persists metadata in Room.
 * On Room write failure, the disk files are rolled back.
 */
internal class CreateSkillBlock(
    private val req: SkillRequest,
    private val repository: LocalRepository,
): suspend (CoroutineScope) -> Skill {
    override suspend fun invoke(scope: CoroutineScope): Skill {
        validateSkillNameValue(req.name)
        // Uniqueness check
        repository.ensureUniqueSkillName(req.name)
        // The storage directory is also checked, because a name can be free in Room while its
        // folder already exists on disk.
        if (repository.localSkillStorage?.exists(req.name) == true) {
            throw IllegalArgumentException("Skill「${req.name.trim()}」的存储目录已存在")
        }

        val now = repository.nowIso()
        val skill = LocalSkillEntity(
            id = UUID.randomUUID().toString(),
            name = req.name.trim(),
            description = req.description,
            aliasesJson = repository.gson.toJson(req.aliases),
            enabled = req.enabled,
            parametersJson = req.parameters?.let { repository.gson.toJson(it) },
            createdAt = now
        )

        // Write disk first, then Room. If Room fails, roll back disk.
        repository.localSkillStorage?.save(skill.name, req.skillMd, req.referenceMd)
        // Throwable is caught so that any Room failure removes the files written above before it
        // is rethrown.
        try {
            repository.db.skillDao().upsert(skill)
        } catch (roomException: Throwable) {
            repository.localSkillStorage?.delete(skill.name)
            throw roomException
        }

        return repository.toSkill(skill)
    }
}
