package com.selvoria.app.data.repository

import com.selvoria.app.data.model.Skill
import com.selvoria.app.data.model.SkillRequest

/** 工坊「創建技能」 — 將 [req.referenceMd] 寫入 reference.md。 */
internal suspend fun SelvoriaRepository.saveCreatedSkillReference(
    created: Skill,
    req: SkillRequest,
) = api.saveSkillReference(created.name, mapOf("content" to req.referenceMd))
