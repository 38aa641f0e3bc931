package com.selvoria.app.data.repository

import com.selvoria.app.data.model.Skill
import com.selvoria.app.data.model.SkillRequest

/** 工坊「更新技能」 — 寫入 [req.skillMd]。 */
internal suspend fun SelvoriaRepository.saveUpdatedSkillMarkdown(
    updated: Skill,
    req: SkillRequest,
) = api.saveSkillMarkdown(updated.name, mapOf("content" to req.skillMd))
