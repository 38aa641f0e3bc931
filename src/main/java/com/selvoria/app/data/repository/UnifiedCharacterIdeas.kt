package com.selvoria.app.data.repository

import com.selvoria.app.data.local.generateCharacter
import com.selvoria.app.data.local.randomCharacterIdeas
import com.selvoria.app.data.model.CharacterPreset
import com.selvoria.app.data.model.RandomCharacterIdea

// 看板的 AI 角色点子与角色生成：本地模式用手机上配置的对话模型，服务器模式由后端生成。

suspend fun UnifiedRepository.randomCharacterIdeas(): Resource<List<RandomCharacterIdea>> =
    either(onLocal = { randomCharacterIdeas() }, onRemote = { call { randomCharacterIdeas() } })

/** 只生成角色卡，不保存。 */
suspend fun UnifiedRepository.generateCharacter(idea: String): Resource<CharacterPreset> =
    either(onLocal = { generateCharacter(idea) }, onRemote = { call { generateCharacter(mapOf("idea" to idea)) } })
