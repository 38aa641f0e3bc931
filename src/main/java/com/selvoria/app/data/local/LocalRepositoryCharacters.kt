/*
 * Reads and writes characters through characterDao, converting rows with toCharacterPreset and
 * toCharacterEntity. Also holds the card-import helpers: pulling character JSON out of PNG tEXt
 * chunks, unwrapping cards that nest the character under "data", and saving portrait images into
 * app files.
 */
package com.selvoria.app.data.local

import android.net.Uri
import com.google.gson.JsonElement
import com.google.gson.JsonParser
import com.google.gson.JsonPrimitive
import com.selvoria.app.data.model.CharacterPreset
import java.io.File
import java.nio.ByteBuffer
import java.util.Base64
import java.util.UUID

// 本地模式的角色读写与角色卡导入的辅助（ImportCharacter.kt）。

suspend fun LocalRepository.listCharacters(): List<CharacterPreset> = characterDao.listAll().map { toCharacterPreset(it) }

suspend fun LocalRepository.getCharacter(id: String): CharacterPreset =
    characterDao.getById(id)?.let { toCharacterPreset(it) } ?: throw NoSuchElementException("角色不存在：$id")

/** 新建角色：[body] 是角色的 JSON，总是得到新 id。 */
suspend fun LocalRepository.createCharacter(body: JsonElement): CharacterPreset =
    upsertCharacter(gson.fromJson(body, CharacterPreset::class.java).copy(id = null))

/** 保存角色：id 为空时新建，否则整行覆盖（保留创建时间）。 */
suspend fun LocalRepository.upsertCharacter(preset: CharacterPreset): CharacterPreset {
    // A given id that has no row is still inserted under that id.
    val id = preset.id ?: UUID.randomUUID().toString()
    // Reuses an existing row's creation time, so an overwrite never changes createdAt.
    val createdAt = characterDao.getById(id)?.createdAt ?: nowIso()
    val entity = toCharacterEntity(preset, id, createdAt)
    characterDao.upsert(entity)
    return toCharacterPreset(entity)
}

/** 以 [preset] 中非空的字段改动角色。 */
suspend fun LocalRepository.updateCharacter(id: String, preset: CharacterPreset): CharacterPreset =
    upsertCharacter(merged(getCharacter(id), preset).copy(id = id))

suspend fun LocalRepository.deleteCharacter(id: String) = characterDao.deleteById(id)

/**
 * PNG 角色卡：tEXt 块 "ccv3"（优先）或 "chara" 里 Base64 编码的 JSON；没有则为 null。
 */
fun LocalRepository.extractCharacterJsonFromPng(bytes: ByteArray): String? {
    val buf = ByteBuffer.wrap(bytes)
    val found = HashMap<String, String>()
    // The 8-byte PNG signature is skipped and not checked.
    var pos = 8 // PNG 签名之后是一个个块：长度、类型、数据、CRC
    // Each chunk needs 8 header bytes, 4 for length and 4 for type, before its data.
    while (pos + 8 <= bytes.size) {
        // ByteBuffer reads big-endian by default, which matches the PNG length field.
        val len = buf.getInt(pos)
        val type = String(bytes, pos + 4, 4, Charsets.ISO_8859_1)
        val start = pos + 8
        // Stops at a negative length, a chunk running past the end, or IEND. CRCs are not
        // verified.
        if (len < 0 || start + len > bytes.size || type == "IEND") break
        if (type == "tEXt") {
            // The keyword ends at the first zero byte, and a tEXt chunk without one is skipped.
            val sep = (start until start + len).firstOrNull { bytes[it] == 0.toByte() }
            if (sep != null) {
                // A later chunk with the same keyword overwrites an earlier one.
                found[String(bytes, start, sep - start, Charsets.ISO_8859_1)] =
                    String(bytes, sep + 1, start + len - sep - 1, Charsets.ISO_8859_1)
            }
        }
        // Moves past the data and the 4-byte CRC to the next chunk header.
        pos = start + len + 4
    }
    val encoded = found["ccv3"] ?: found["chara"] ?: return null
    // The MIME decoder accepts line breaks in the Base64, and undecodable text gives null.
    return runCatching { String(Base64.getMimeDecoder().decode(encoded), Charsets.UTF_8) }.getOrNull()
}

/** 头像图片存入 filesDir/portraits，返回 file:// 地址；失败为 null。 */
fun LocalRepository.savePortraitLocal(bytes: ByteArray, ext: String): String? = runCatching {
    // A null appContext throws here, and runCatching turns that into a null result.
    val dir = File(appContext!!.filesDir, "portraits").apply { mkdirs() }
    val file = File(dir, "${UUID.randomUUID()}.${ext.lowercase()}")
    file.writeBytes(bytes)
    Uri.fromFile(file).toString()
}.getOrNull()

/** SillyTavern v2/v3 角色卡把角色放在 "data" 里：取出它；其他 JSON 原样返回。 */
fun LocalRepository.unwrapSillyTavernV3(json: String): String {
    val obj = runCatching { JsonParser.parseString(json) }.getOrNull()?.takeIf { it.isJsonObject }?.asJsonObject ?: return json
    val data = obj.get("data")?.takeIf { it.isJsonObject } ?: return json
    val spec = (obj.get("spec") as? JsonPrimitive)?.asString.orEmpty()
    // The "data" object is unwrapped when spec starts with "chara_card" or there is no top-level
    // name. So {"spec":"chara_card_v3","data":{…}} gives the data object, while
    // {"name":"A","data":{}} stays whole.
    return if (spec.startsWith("chara_card") || !obj.has("name")) data.toString() else json
}
