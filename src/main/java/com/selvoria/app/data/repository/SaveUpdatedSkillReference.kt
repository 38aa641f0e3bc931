package com.selvoria.app.data.repository

import com.selvoria.app.data.model.Skill
import com.selvoria.app.data.model.SkillRequest

/** 工坊「更新技能」 — 將 [req.referenceMd] 寫入 reference.md。 */
internal suspend fun SelvoriaRepository.saveUpdatedSkillReference(
    updated: Skill,
    req: SkillRequest,
) = api.saveSkillReference(updated.name, mapOf("content" to req.referenceMd))
