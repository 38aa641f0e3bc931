package com.selvoria.app.data.repository

import com.selvoria.app.data.model.Skill

/** 工坊技能詳情 — 取技能的 storage 設定。 */
internal suspend fun SelvoriaRepository.fetchSkillStorageConfig(skill: Skill) =
    api.getSkillStorageConfig(skill.name)
