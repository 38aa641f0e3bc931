/*
 * Converts between Room entity rows and the app's model objects in both directions, for sessions,
 * messages, characters, world books and world book entries. List columns are read with
 * stringListOf, which accepts JSON-array or comma text, and are always written back as JSON arrays
 * by jsonListText. JSON settings columns pass through jsonOf on read and textOf on write.
 * Write-side converters fill nullable flags and counts with fixed defaults. The character and
 * world book writers take the id and createdAt to keep from the caller. merged overlays one
 * object's fields onto another through Gson trees.
 */
package com.selvoria.app.data.local

import com.google.gson.JsonElement
import com.google.gson.JsonParser
import com.google.gson.JsonPrimitive
import com.google.gson.reflect.TypeToken
import com.selvoria.app.data.local.db.LocalCharacterEntity
import com.selvoria.app.data.local.db.LocalMessageEntity
import com.selvoria.app.data.local.db.LocalSessionEntity
import com.selvoria.app.data.local.db.LocalWorldBookEntity
import com.selvoria.app.data.local.db.LocalWorldBookEntryEntity
import com.selvoria.app.data.model.CharacterPreset
import com.selvoria.app.data.model.Message
import com.selvoria.app.data.model.Session
import com.selvoria.app.data.model.ThinkingCard
import com.selvoria.app.data.model.WorldBook
import com.selvoria.app.data.model.WorldBookEntry
import java.time.Instant
import java.time.ZoneOffset
import java.time.format.DateTimeFormatter

// 表里的列与页面模型之间的转换。列表列（tags、character_ids、keys、alternate_greetings）
// 存 JSON 数组文本，disabled_prompt_keys 是逗号分隔；JSON 设置列在模型里是 JsonElement。

/** JSON 数组文本或逗号分隔文本 → 列表（旧数据里两种都有）。 */
internal fun LocalRepository.stringListOf(text: String?): List<String>? {
    // Null, empty or whitespace-only text gives null rather than an empty list, so an unset column
    // stays distinguishable from a stored "[]".
    if (text.isNullOrBlank()) return null
    // Only text whose first non-space character is "[" is tried as JSON.
    if (text.trimStart().startsWith("[")) {
        // Gson parses against the type from CharacterIdsTypeToken. A parse failure becomes null
        // through getOrNull, so the text falls through to the comma split instead of throwing.
        runCatching { gson.fromJson<List<String>>(text, CharacterIdsTypeToken().type) }.getOrNull()?.let { return it }
    }
    // Example: "a, b,,c" gives ["a", "b", "c"], because pieces are trimmed and empty ones are
    // dropped.
    return text.split(",").map { it.trim() }.filter { it.isNotEmpty() }
}

/**
 * A null list keeps the column NULL, while an empty list is stored as "[]".
 */
private fun LocalRepository.jsonListText(list: List<String>?): String? = list?.let { gson.toJson(it) }

/** JSON 文本列 → JsonElement；不是 JSON 的文本原样作字符串。 */
internal fun jsonOf(text: String?): JsonElement? =
    if (text.isNullOrBlank()) null else runCatching { JsonParser.parseString(text) }.getOrElse { JsonPrimitive(text) }

/**
 * Inverse of jsonOf. A JSON string primitive is stored as its raw text, so non-JSON text that
 * jsonOf wrapped as a string goes back unchanged. Numbers, booleans, objects and arrays are
 * serialized, and both null and JsonNull store NULL.
 */
internal fun textOf(json: JsonElement?): String? = when {
    json == null || json.isJsonNull -> null
    json.isJsonPrimitive && json.asJsonPrimitive.isString -> json.asString
    else -> json.toString()
}

// 固定三位毫秒，文本顺序即时间顺序（消息按 timestamp 文本排序）。
private val ISO_MILLIS = DateTimeFormatter.ofPattern("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'").withZone(ZoneOffset.UTC)

/**
 * Example: 0 becomes 1970-01-01T00:00:00.000Z and 1500 becomes 1970-01-01T00:00:01.500Z.
 */
internal fun isoOfMillis(millis: Long): String = ISO_MILLIS.format(Instant.ofEpochMilli(millis))

/**
 * ISO-8601 instants are tried first, then plain millisecond numbers, so "1700000000000" yields
 * 1700000000000. Null or unreadable text gives 0, which toMessageEntity replaces with the current
 * time when the message is written back.
 */
internal fun millisOfIso(text: String?): Long =
    text?.let { runCatching { Instant.parse(it).toEpochMilli() }.getOrNull() ?: it.toLongOrNull() } ?: 0L

/**
 * The list columns go through stringListOf, and the JSON columns go through jsonOf.
 * disabled_prompt_keys is split on commas with blank pieces dropped, and every other field copies
 * straight across.
 */
fun LocalRepository.toSession(e: LocalSessionEntity): Session = Session(
    id = e.id, displayName = e.name, sessionMode = e.sessionMode,
    pinned = e.pinned, favorite = e.favorite, archived = e.archived,
    createdAt = e.createdAt, updatedAt = e.updatedAt,
    characterId = e.characterId, characterName = e.characterName, characterIds = stringListOf(e.characterIds),
    senderName = e.senderName, scenario = e.scenario, portraitUrl = e.portrait, archiveSessionId = e.archiveSessionId,
    plotMode = e.plotMode, plotRealTimeSync = e.plotRealtimeSync,
    tags = stringListOf(e.tags), characterAvatar = e.characterAvatar, senderAvatar = e.senderAvatar,
    systemPrompt = e.systemPrompt, firstMessage = e.firstMessage, lastMessage = e.lastMessage,
    messageCount = e.messageCount, plotChoiceStyle = e.plotChoiceStyle, plotOutline = e.plotOutline,
    userPersona = e.userPersona, autoStateInterval = e.autoStateInterval,
    disabledPromptKeys = e.disabledPromptKeys?.split(",")?.filter { it.isNotBlank() },
    customPrompts = jsonOf(e.customPrompts), promptStackDebug = jsonOf(e.promptStackDebug),
    composedSystemPrompt = e.composedSystemPrompt, isPublic = e.isPublic,
    proactiveChat = jsonOf(e.proactiveChat), ttsConfig = jsonOf(e.ttsConfig), shareConfig = jsonOf(e.shareConfig),
    groupId = e.groupId, groupConfig = jsonOf(e.groupConfig), groupActiveSpeaker = e.groupActiveSpeaker,
    groupTurnCount = e.groupTurnCount,
)

/** 本地表没有渠道（[Session.type]）与运行时快照列，它们不入库。 */
fun LocalRepository.toSessionEntity(s: Session): LocalSessionEntity {
    // One timestamp serves as the fallback for both createdAt and updatedAt, so a session without
    // either gets equal values.
    val now = nowIso()
    // Nullable Booleans become false unless exactly true, and counts and autoStateInterval default
    // to 0. sessionMode defaults to "character", and a null displayName is stored as "".
    // disabledPromptKeys is joined with commas, the same form toSession splits.
    return LocalSessionEntity(
        id = s.id, name = s.displayName.orEmpty(), characterId = s.characterId,
        systemPrompt = s.systemPrompt, firstMessage = s.firstMessage, scenario = s.scenario,
        senderName = s.senderName, senderAvatar = s.senderAvatar, characterName = s.characterName,
        characterAvatar = s.characterAvatar, portrait = s.portraitUrl, tags = jsonListText(s.tags),
        favorite = s.favorite == true, pinned = s.pinned == true, archived = s.archived == true,
        createdAt = s.createdAt ?: now, updatedAt = s.updatedAt ?: now,
        lastMessage = s.lastMessage, messageCount = s.messageCount ?: 0,
        plotMode = s.plotMode == true, plotRealtimeSync = s.plotRealTimeSync == true,
        plotChoiceStyle = s.plotChoiceStyle, plotOutline = s.plotOutline, userPersona = s.userPersona,
        autoStateInterval = s.autoStateInterval ?: 0, disabledPromptKeys = s.disabledPromptKeys?.joinToString(","),
        customPrompts = textOf(s.customPrompts), promptStackDebug = textOf(s.promptStackDebug),
        composedSystemPrompt = s.composedSystemPrompt, isPublic = s.isPublic == true,
        proactiveChat = textOf(s.proactiveChat), ttsConfig = textOf(s.ttsConfig), shareConfig = textOf(s.shareConfig),
        archiveSessionId = s.archiveSessionId, sessionMode = s.sessionMode ?: "character", groupId = s.groupId,
        characterIds = jsonListText(s.characterIds), groupConfig = textOf(s.groupConfig),
        groupActiveSpeaker = s.groupActiveSpeaker, groupTurnCount = s.groupTurnCount ?: 0,
    )
}

/**
 * The timestamp text is parsed with millisOfIso, so an unreadable value becomes 0 rather than an
 * error.
 */
fun LocalRepository.toMessage(e: LocalMessageEntity): Message = Message(
    id = e.id, role = e.role, content = e.content, reasoningContent = e.reasoningContent,
    timestamp = millisOfIso(e.timestamp),
    thinkingCards = e.thinkingCards?.let {
        // The anonymous TypeToken subclass keeps the List<ThinkingCard> element type at runtime,
        // so Gson builds ThinkingCard objects. JSON that fails to parse leaves thinkingCards null
        // instead of failing the whole message.
        runCatching { gson.fromJson<List<ThinkingCard>>(it, object : TypeToken<List<ThinkingCard>>() {}.type) }.getOrNull()
    },
    sender = e.sender, model = e.model, inputTokens = e.inputTokens, outputTokens = e.outputTokens,
    audioUrl = e.audioUrl, toolCallHistory = jsonOf(e.toolCallHistory), source = e.source,
)

/** [Message.timestamp] 为 0 时取当前时间。 */
fun LocalRepository.toMessageEntity(sessionId: String, m: Message, id: String = m.id.orEmpty()): LocalMessageEntity {
    // A timestamp of 0 or below, such as one read back from unreadable text, is replaced with the
    // current time.
    val ts = isoOfMillis(m.timestamp.takeIf { it > 0 } ?: System.currentTimeMillis())
    // role defaults to "user" and content to "". createdAt is the write time, not the message
    // time. An empty thinkingCards list is stored as NULL, so it reads back as null rather than
    // empty.
    return LocalMessageEntity(
        id = id, sessionId = sessionId, role = m.role ?: "user", content = m.content.orEmpty(),
        reasoningContent = m.reasoningContent, sender = m.sender, timestamp = ts, model = m.model,
        inputTokens = m.inputTokens, outputTokens = m.outputTokens, audioUrl = m.audioUrl, createdAt = nowIso(),
        thinkingCards = m.thinkingCards?.takeIf { it.isNotEmpty() }?.let { gson.toJson(it) },
        toolCallHistory = textOf(m.toolCallHistory), source = m.source,
    )
}

/** 本地角色没有单独的显示名，[CharacterPreset.displayName] 即 name。 */
fun LocalRepository.toCharacterPreset(e: LocalCharacterEntity): CharacterPreset = CharacterPreset(
    id = e.id, name = e.name, displayName = e.name, portrait = e.portrait, description = e.description,
    avatar = e.avatar, tags = stringListOf(e.tags), basicInfo = e.basicInfo, personality = e.personality,
    scenario = e.scenario, firstMessage = e.firstMessage, alternateGreetings = stringListOf(e.alternateGreetings),
    exampleDialogues = e.exampleDialogues, responseFormat = e.responseFormat, rules = e.rules,
    state = jsonOf(e.state), systemPrompt = e.systemPrompt, greeting = e.greeting,
    createdAt = e.createdAt, updatedAt = e.updatedAt,
)

/** 空白的文字字段存为 null：提示词只放有内容的字段（编辑器把留空的字段存成 ""）。 */
fun LocalRepository.toCharacterEntity(p: CharacterPreset, id: String, createdAt: String): LocalCharacterEntity =
    LocalCharacterEntity(
        id = id, name = p.name ?: p.displayName.orEmpty(), description = p.description?.ifBlank { null }, avatar = p.avatar,
        portrait = p.portrait, tags = jsonListText(p.tags), basicInfo = p.basicInfo?.ifBlank { null }, personality = p.personality?.ifBlank { null },
        scenario = p.scenario?.ifBlank { null }, firstMessage = p.firstMessage?.ifBlank { null }, alternateGreetings = jsonListText(p.alternateGreetings),
        exampleDialogues = p.exampleDialogues?.ifBlank { null }, responseFormat = p.responseFormat?.ifBlank { null }, rules = p.rules?.ifBlank { null },
        state = textOf(p.state), systemPrompt = p.systemPrompt?.ifBlank { null }, greeting = p.greeting,
        createdAt = createdAt, updatedAt = nowIso(),
    )

/** 本地表只绑定一个角色：[WorldBook.characterIds] 的第一个。 */
fun LocalRepository.toWorldBook(e: LocalWorldBookEntity): WorldBook = WorldBook(
    characterIds = listOfNotNull(e.characterId), id = e.id, name = e.name, description = e.description,
    enabled = e.enabled, createdAt = e.createdAt, updatedAt = e.updatedAt,
)

/**
 * enabled is stored as true unless explicitly false, and a null name becomes "". Only the first of
 * characterIds is kept, matching the single column toWorldBook reads. The caller supplies id and
 * createdAt, and updatedAt is always the write time.
 */
fun LocalRepository.toWorldBookEntity(b: WorldBook, id: String, createdAt: String): LocalWorldBookEntity =
    LocalWorldBookEntity(
        id = id, name = b.name.orEmpty(), description = b.description, characterId = b.characterIds?.firstOrNull(),
        enabled = b.enabled != false, createdAt = createdAt, updatedAt = nowIso(),
    )

/**
 * Keys are read through stringListOf, so both JSON-array and comma-separated rows load. The
 * trigger JSON columns are read through jsonOf.
 */
fun LocalRepository.toWorldBookEntry(e: LocalWorldBookEntryEntity): WorldBookEntry = WorldBookEntry(
    id = e.id, bookId = e.bookId, keys = stringListOf(e.keys), content = e.content, comment = e.comment,
    enabled = e.enabled, constant = e.constant, selective = e.selective, insertionOrder = e.insertionOrder,
    priority = e.priority, position = e.position, caseSensitive = e.caseSensitive, displayIndex = e.displayIndex,
    triggerSources = jsonOf(e.triggerSourcesJson), stateTriggers = jsonOf(e.stateTriggersJson),
    matchMode = e.matchMode, entryType = e.entryType,
)

/**
 * Defaults: enabled is true unless false, and constant, selective and caseSensitive are false
 * unless true. insertionOrder, priority and displayIndex become 0, matchMode "any" and entryType
 * "lore". Keys are written as a JSON array.
 */
fun LocalRepository.toWorldBookEntryEntity(bookId: String, w: WorldBookEntry, id: String): LocalWorldBookEntryEntity =
    LocalWorldBookEntryEntity(
        id = id, bookId = bookId, keys = jsonListText(w.keys), content = w.content, comment = w.comment,
        enabled = w.enabled != false, constant = w.constant == true, selective = w.selective == true,
        insertionOrder = w.insertionOrder ?: 0, priority = w.priority ?: 0, position = w.position,
        caseSensitive = w.caseSensitive == true, displayIndex = w.displayIndex ?: 0,
        triggerSourcesJson = textOf(w.triggerSources), stateTriggersJson = textOf(w.stateTriggers),
        matchMode = w.matchMode ?: "any", entryType = w.entryType ?: "lore",
    )

/** 以 [changes] 中非空的字段覆盖 [old]（与服务器的 PUT/PATCH 合并一致）。 */
internal inline fun <reified T : Any> LocalRepository.merged(old: T, changes: Any): T {
    // Both objects are serialized to trees and matched by their serialized key names. changes can
    // therefore be any object, for example a request type, whose fields serialize to the same keys
    // as T.
    val tree = gson.toJsonTree(old).asJsonObject
    // tree.add replaces each key's whole value, so a nested object in changes replaces the old
    // nested object rather than merging into it.
    gson.toJsonTree(changes).asJsonObject.entrySet().forEach { (k, v) -> tree.add(k, v) }
    // The reified T supplies the class to rebuild. Keys in the tree that T does not declare are
    // skipped by Gson's reflective deserialization.
    return gson.fromJson(tree, T::class.java)
}
