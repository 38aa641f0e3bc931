/*
 * Imports a character card from a PNG, ZIP or JSON file, picked by extension in any letter case,
 * and stores it as a new preset. Each branch yields the card JSON and, for ZIP only, an
 * already-saved portrait. The JSON is then unwrapped, parsed with Gson and required to have a
 * name. A PNG upload becomes the portrait itself, and the id is cleared before the upsert.
 */
package com.selvoria.app.data.local

import com.selvoria.app.data.model.CharacterPreset
import java.io.ByteArrayInputStream
import java.io.ByteArrayOutputStream
import java.util.zip.ZipInputStream

internal suspend fun LocalRepository.importCharacter(
    fileName: String,
    bytes: ByteArray,
): CharacterPreset {
    val lower = fileName.lowercase()
    // Kept so the whole PNG file can be saved as the portrait later.
    val pngBytes = if (lower.endsWith(".png")) bytes else null
    val (json, savedPortrait) = when {
        lower.endsWith(".png") -> {
            val extracted = extractCharacterJsonFromPng(bytes)
                ?: throw IllegalArgumentException("PNG 文件中未找到角色卡数据（chara/ccv3 tEXt chunk）")
            Pair(extracted, null)
        }
        lower.endsWith(".zip") -> {
            // Entries are read in order, so if several match, the last character.json or portrait
            // wins.
            ZipInputStream(ByteArrayInputStream(bytes)).use { zis ->
                var charJson: String? = null
                var portrait: ByteArray? = null
                var portraitExt2: String? = null
                var entry = zis.nextEntry
                while (entry != null) {
                    val name = entry.name.lowercase()
                    when {
                        // Accepts character.json at the root or inside any folder.
                        name == "character.json" || name.endsWith("/character.json") -> {
                            val out = ByteArrayOutputStream()
                            val buf = ByteArray(4096)
                            var n = zis.read(buf)
                            while (n > 0) { out.write(buf, 0, n); n = zis.read(buf) }
                            charJson = out.toString("UTF-8")
                        }
                        // The portrait must sit at the archive root. Its extension comes from the
                        // entry name; for example, portrait.webp gives webp.
                        name.startsWith("portrait.") -> {
                            val out = ByteArrayOutputStream()
                            val buf = ByteArray(4096)
                            var n = zis.read(buf)
                            while (n > 0) { out.write(buf, 0, n); n = zis.read(buf) }
                            portrait = out.toByteArray()
                            portraitExt2 = name.substringAfterLast(".")
                        }
                    }
                    zis.closeEntry()
                    entry = zis.nextEntry
                }
                val characterJson = charJson ?: throw IllegalArgumentException("ZIP 文件中未找到 character.json")
                val portraitBytes = portrait
                val portraitExt = portraitExt2
                // The portrait is saved only after character.json was found, since the throw above
                // stops the import first.
                val saved = if (portraitBytes != null && portraitExt != null) {
                    savePortraitLocal(portraitBytes, portraitExt)
                } else {
                    null
                }
                Pair(characterJson, saved)
            }
        }
        lower.endsWith(".json") -> {
            Pair(String(bytes, Charsets.UTF_8), null)
        }
        else -> throw IllegalArgumentException("不支持的文件格式：$fileName")
    }

    // Unwrap SillyTavern v3 cards
    val normalized = unwrapSillyTavernV3(json)

    // Parse errors are rethrown as IllegalArgumentException with the parser message. A null
    // result, as Gson gives for empty input, is rejected separately.
    val preset = try {
        gson.fromJson(normalized, CharacterPreset::class.java)
    } catch (e: Exception) {
        throw IllegalArgumentException("角色卡 JSON 解析失败：${e.message}")
    } ?: throw IllegalArgumentException("角色卡 JSON 为空")

    if (preset.name.isNullOrBlank()) {
        throw IllegalArgumentException("角色卡缺少 name 字段")
    }

    // Use the portrait from the ZIP, or the PNG itself as portrait
    val withPortrait = when {
        savedPortrait != null -> preset.copy(portrait = savedPortrait)
        pngBytes != null -> preset.copy(portrait = savePortraitLocal(pngBytes, "png"))
        else -> preset
    }

    // Clear the id before saving
    val newPreset = withPortrait.copy(id = null)
    return upsertCharacter(newPreset)
}
