/*
 * Imports a character card by always parsing it on the phone. In server mode the parsed preset is
 * uploaded as a new character and the temporary local row is removed.
 */
package com.selvoria.app.data.repository

import com.selvoria.app.data.local.deleteCharacter
import com.selvoria.app.data.local.importCharacter
import com.selvoria.app.data.model.CharacterPreset

// 角色页在基本读写之外用到的：角色卡导入。

/**
 * 导入角色卡（.png / .zip / .json）。解析总在本机（ImportCharacter.kt，格式与出错信息都在那里）；
 * 服务器模式把解析出的角色交给服务器新建，再删去本机那一行。
 */
suspend fun UnifiedRepository.importCharacter(fileName: String, bytes: ByteArray): Resource<CharacterPreset> {
    // Parsing writes a local row, and a parse failure returns its Error in both modes.
    val parsed = localResult { local.importCharacter(fileName, bytes) }
    if (isLocal || parsed !is Resource.Success) return parsed
    // The result of this deletion is discarded, so a failure here does not stop the upload.
    localResult { parsed.data.id?.let { local.deleteCharacter(it) } }
    // The id is cleared so the server creates a new record instead of using the local id.
    return remote.call { createCharacter(local.gson.toJsonTree(parsed.data.copy(id = null))) }
}
