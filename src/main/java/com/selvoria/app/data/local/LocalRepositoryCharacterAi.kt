/*
 * Generates characters, world-book entries and portraits with AI models. Text prompts go through
 * askChatModel, and jsonIn cuts the JSON out of the reply before gson parses it. Nothing is saved
 * here except portrait bytes, which savePortraitLocal writes to app files.
 */
package com.selvoria.app.data.local

import com.google.gson.JsonParser
import com.google.gson.reflect.TypeToken
import com.selvoria.app.data.local.ai.LocalAiStreamCallbacks
import com.selvoria.app.data.model.CharacterPreset
import com.selvoria.app.data.model.WorldBookEntry

// 角色页与世界书页的 AI 生成：文字经聊天模型（当前模型在前，其后是故障转移队列），立绘经图像模型。
// 生成只在本机；生成结果由调用方经 UnifiedRepository 保存。

/** 问一次聊天模型，返回回答；没有模型或全部失败时抛出。 */
suspend fun LocalRepository.askChatModel(prompt: String, requestTag: String): String {
    // The active chat model leads only when it is enabled and has purpose "chat"; distinctBy id
    // then drops its second copy from the queue.
    val queue = (listOfNotNull(findActiveModel("chat")?.takeIf { it.enabled && it.purpose == "chat" }) + queueFor("chat"))
        .distinctBy { it.id }
    // Sends one user message with no extra parameters, and the stop callback never fires.
    val result = aiClient.chatOnceWithFailover(
        queue, listOf(mapOf("role" to "user", "content" to prompt)), emptyMap(), requestTag, { false }, LocalAiStreamCallbacks(),
    )
    result.error?.let { throw IllegalStateException(it) }
    return result.content
}

/** 回答里 [open] 到最后一个 [close] 之间的 JSON（模型常在前后加说明或代码块标记）。 */
private fun jsonIn(answer: String, open: Char, close: Char): String {
    val start = answer.indexOf(open)
    val end = answer.lastIndexOf(close)
    // Throws when there is no opening character, or when the last closing character does not come
    // after it.
    require(start >= 0 && end > start) { "模型没有给出 JSON：${answer.take(200)}" }
    return answer.substring(start, end + 1)
}

/** 按一句设想生成角色（未保存，没有 id）；没有名字时抛出。 */
suspend fun LocalRepository.generateCharacterFromIdea(idea: String): CharacterPreset {
    // 说明里不写花括号：回答里第一个花括号起就是角色 JSON。
    val prompt = "请根据下面的设想创作一个角色卡。只输出一个 JSON 对象，不要其他文字。字段：name（名字）、description（外貌与简介）、" +
        "personality（性格）、scenario（场景）、first_message（开场白）、example_dialogues（对话示例）、basic_info（基本信息）、" +
        "tags（标签，字符串数组）。\n设想：$idea"
    // Parses to a JSON tree first and then maps it onto CharacterPreset with gson.
    val preset = gson.fromJson(JsonParser.parseString(jsonIn(askChatModel(prompt, "character_generate"), '{', '}')), CharacterPreset::class.java)
    require(!preset.name.isNullOrBlank()) { "角色卡缺少 name 字段" }
    // The id is cleared so the caller saves the preset as new, and displayName mirrors name.
    return preset.copy(id = null, displayName = preset.name)
}

/** 按主题为一本书生成条目（未保存）。 */
suspend fun LocalRepository.generateWorldBookEntries(bookName: String, topic: String): List<WorldBookEntry> {
    val prompt = "请为世界书「$bookName」写设定条目。只输出一个 JSON 数组，不要其他文字；每个元素是一个对象，字段：keys（触发关键词，" +
        "字符串数组）、content（设定内容）、comment（简短标题）。\n主题：${topic.ifBlank { bookName }}"
    val type = object : TypeToken<List<WorldBookEntry>>() {}.type
    val entries: List<WorldBookEntry> = gson.fromJson(jsonIn(askChatModel(prompt, "worldbook_generate"), '[', ']'), type)
    // Entries with blank content are dropped, and the rest come back enabled with a null id.
    return entries.filter { !it.content.isNullOrBlank() }.map { it.copy(id = null, enabled = true) }
}

/** 用图像模型画一张立绘，存入应用文件并返回其地址；没有图像模型时为 null，生成失败时抛出。 */
suspend fun LocalRepository.generatePortrait(prompt: String): String? {
    // With an empty image queue, this returns null from the whole function instead of throwing.
    val queue = queueFor("image").ifEmpty { return null }
    // failoverCoordinator works through the image queue, and only the first returned image is
    // used.
    val image = failoverCoordinator.execute(queue, "image") { aiClient.generateImage(it, prompt, "", 1) }.value.firstOrNull()
        ?: throw IllegalStateException("图像模型没有返回图片")
    // Bytes take priority and are saved as PNG. The URL is used only when there are no bytes, and
    // it can be null.
    image.bytes?.let { return savePortraitLocal(it, "png") ?: throw IllegalStateException("立绘保存失败") }
    return image.url
}
