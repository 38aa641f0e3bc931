/*
 * Character presets for both modes. Each call goes through either, so local failures and remote
 * HTTP errors both come back as Error, and create accepts raw JSON while update takes a typed
 * preset.
 */
package com.selvoria.app.data.repository

import com.google.gson.JsonElement
import com.selvoria.app.data.local.createCharacter
import com.selvoria.app.data.local.deleteCharacter
import com.selvoria.app.data.local.getCharacter
import com.selvoria.app.data.local.listCharacters
import com.selvoria.app.data.local.updateCharacter
import com.selvoria.app.data.model.CharacterPreset

// 角色：本地模式读写 Room，服务器模式走 api/characters。

suspend fun UnifiedRepository.listCharacters(): Resource<List<CharacterPreset>> =
    either(onLocal = { listCharacters() }, onRemote = { call { listCharacters() } })

/**
 * Local and remote lookups report a missing id in their own way; both end up as an Error through
 * either.
 */
suspend fun UnifiedRepository.getCharacter(id: String): Resource<CharacterPreset> =
    either(onLocal = { getCharacter(id) }, onRemote = { call { getCharacter(id) } })

/** [body] 是角色的 JSON（CharacterPreset 的字段）。 */
suspend fun UnifiedRepository.createCharacter(body: JsonElement): Resource<CharacterPreset> =
    either(onLocal = { createCharacter(body) }, onRemote = { call { createCharacter(body) } })

/** 以 [preset] 中非空的字段改动角色。 */
suspend fun UnifiedRepository.updateCharacter(id: String, preset: CharacterPreset): Resource<CharacterPreset> =
    either(onLocal = { updateCharacter(id, preset) }, onRemote = { call { updateCharacter(id, preset) } })

/**
 * Delete returns Unit in both modes, so callers should reload the list instead of expecting the
 * removed preset back.
 */
suspend fun UnifiedRepository.deleteCharacter(id: String): Resource<Unit> =
    either(onLocal = { deleteCharacter(id) }, onRemote = { call { deleteCharacter(id) } })
