/*
 * Serves the board's random characters by calling the chat model directly over HTTP with the
 * shared OkHttp client, outside any failover queue. One call asks for five idea lines, and another
 * turns an idea into a CharacterPreset. When no JSON can be parsed from that reply, it falls back
 * to a card built from the idea.
 */
package com.selvoria.app.data.local

import com.google.gson.JsonObject
import com.google.gson.JsonParser
import com.selvoria.app.ServiceContainer
import com.selvoria.app.data.model.CharacterPreset
import com.selvoria.app.data.model.RandomCharacterIdea
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.Request
import okhttp3.RequestBody.Companion.toRequestBody

// 看板的「随机角色」：用当前的对话模型想角色点子，再按点子写出角色卡。

/** 向当前启用的对话模型（OpenAI 兼容的 chat/completions）问一次 [prompt]，返回回复文本。 */
private suspend fun LocalRepository.askChatModel(prompt: String): String {
    // Picks the active model, or else the first model with purpose chat; the enabled flag is not
    // consulted here.
    val model = aiModelDao.getActive() ?: aiModelDao.listByPurpose("chat").firstOrNull()
        ?: throw IllegalStateException("没有可用的对话模型")
    val body = JsonObject().apply {
        addProperty("model", model.model)
        add("messages", gson.toJsonTree(listOf(mapOf("role" to "user", "content" to prompt))))
    }
    val request = Request.Builder()
        .url(model.baseUrl.trimEnd('/') + "/chat/completions")
        .apply { if (model.apiKey.isNotBlank()) header("Authorization", "Bearer ${model.apiKey}") }
        .post(body.toString().toRequestBody("application/json".toMediaType()))
        .build()
    // execute() blocks the calling thread until the response arrives, and use closes the response
    // afterwards.
    ServiceContainer.network.client.newCall(request).execute().use { r ->
        val text = r.body?.string().orEmpty()
        if (!r.isSuccessful) throw IllegalStateException("HTTP ${r.code}: $text")
        // Reads choices[0].message.content, and any missing field throws.
        return JsonParser.parseString(text).asJsonObject.getAsJsonArray("choices")[0]
            .asJsonObject.getAsJsonObject("message").get("content").asString
    }
}

/** 五个角色点子，每行一个。 */
suspend fun LocalRepository.randomCharacterIdeas(): List<RandomCharacterIdea> =
    askChatModel("请想 5 个新颖的角色创意，每行一个，一句话描述，不要编号和多余的话。")
        .lines().map { it.trim().trimStart('-', '*', '•', ' ') }.filter { it.isNotEmpty() }.take(5)
        .map { RandomCharacterIdea(it) }

/**
 * 按点子写出角色卡（JSON 对象：name、description、personality、scenario、first_message、system_prompt）。
 * 回复里找不到 JSON 对象时，以点子为名、回复为描述。
 */
suspend fun LocalRepository.generateCharacter(idea: String): CharacterPreset {
    val reply = askChatModel(
        "根据这个创意写一个角色卡，只输出一个 JSON 对象，字段为 name、description、personality、" +
            "scenario、first_message、system_prompt。创意：$idea",
    )
    // Keeps the text between the first '{' and the last '}' and wraps it in braces again. For
    // example, 'Sure: {"name":"A"} ok' becomes '{"name":"A"}'.
    val json = reply.substringAfter('{', "").substringBeforeLast('}', "").takeIf { it.isNotBlank() }
    val parsed = json?.let { runCatching { gson.fromJson("{$it}", CharacterPreset::class.java) }.getOrNull() }
    // Falls back to a card named with the first 20 characters of the idea, with the whole reply as
    // its description.
    return parsed?.takeIf { !it.name.isNullOrBlank() } ?: CharacterPreset(name = idea.take(20), description = reply)
}
