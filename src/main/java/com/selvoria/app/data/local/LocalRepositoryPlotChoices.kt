/*
 * Supports plot mode. generatePlotChoices asks the chat model for three next actions based on the
 * last twelve context messages, strips list markers from the reply, saves the choices as a JSON
 * array in a per-session file and emits them as an event. getPlotChoices reads that file back.
 * recordPlotTurn is separate: it adds each turn as a child of the session's latest plot graph
 * node. Both file helpers need appContext. Without it, nothing is saved and getPlotChoices returns
 * an empty array.
 */
package com.selvoria.app.data.local

import com.selvoria.app.data.local.ai.PlotNode
import com.selvoria.app.data.local.ai.globalPlotGraphManager
import com.selvoria.app.data.remote.RealtimeEvent
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.flow
import kotlinx.coroutines.flow.flowOn
import java.io.File
import java.util.UUID

// 剧情模式：每轮回复后由对话模型给出下一步的选项（存在 filesDir/plot_choices/<会话>.json），
// 开启实时同步时每轮对话记成剧情图的一个节点。

private fun LocalRepository.plotChoicesFile(sessionId: String): File? =
    appContext?.filesDir?.let { File(it, "plot_choices/$sessionId.json") }

/** 会话最近一次生成的选项（JSON 数组 [{id, text, level}]），没有时为 "[]"。 */
fun LocalRepository.getPlotChoices(sessionId: String): String =
    plotChoicesFile(sessionId)?.takeIf { it.exists() }?.readText() ?: "[]"

/**
 * 按最近的对话生成 3 个选项：模型每行写一个（编号、符号会去掉），存下后发出 [RealtimeEvent.PlotChoices]；
 * 没有模型或调用失败时发出 [RealtimeEvent.Error]，旧选项不变。
 */
fun LocalRepository.generatePlotChoices(sessionId: String): Flow<RealtimeEvent> = flow {
    val model = chatModel()
    if (model == null) {
        emit(RealtimeEvent.Error("未配置聊天模型"))
        return@flow
    }
    // A blank or missing style adds nothing to the prompt.
    val style = sessionDao.getById(sessionId)?.plotChoiceStyle?.takeIf { it.isNotBlank() }?.let { "选项风格：$it。" }.orEmpty()
    // Only role and content are passed on, so other keys in the context messages never reach the
    // model.
    val history = listAiContextMessages(sessionId).takeLast(12).map { mapOf("role" to it["role"], "content" to it["content"]) }
    val ask = mapOf("role" to "user", "content" to "根据以上剧情，给出我下一步可以选择的 3 个行动，每行一个，不要解释。$style")
    val result = aiClient.chatOnce(model, history + ask, null, "plot_choices")
    if (result.error != null) {
        emit(RealtimeEvent.Error(result.error))
        return@flow
    }
    // Usage is recorded before the reply is parsed, so a reply with no usable lines still counts
    // its tokens. Missing usage keys count as zero.
    recordPlotTokenUsage(sessionId, model.id, result.usage["prompt_tokens"] ?: 0, result.usage["completion_tokens"] ?: 0)
    // The regex strips one leading marker: "2. Hide" and "2、Hide" become "Hide", and "- Hide"
    // becomes "Hide". Blank lines are dropped before take(3), so fewer than three choices can be
    // stored.
    val choices = result.content.lines()
        .map { it.trim().replace(Regex("^(\\d+[.、)]|[-*•])\\s*"), "") }
        .filter { it.isNotBlank() }
        .take(3)
        .map { mapOf("id" to UUID.randomUUID().toString(), "text" to it, "level" to "normal") }
    val json = gson.toJsonTree(choices)
    plotChoicesFile(sessionId)?.apply { parentFile?.mkdirs(); writeText(json.toString()) }
    emit(RealtimeEvent.PlotChoices(json))
}.flowOn(Dispatchers.IO)

/** 实时同步：把一轮对话（选了哪个选项、用户的话与回复）记成会话当前节点的子节点。 */
fun LocalRepository.recordPlotTurn(sessionId: String, userText: String, reply: String, choiceId: String?, choiceText: String?, level: String?) {
    // The latest node becomes the parent. When the session has no nodes yet, the new node is a
    // root with a null parentId.
    val parent = globalPlotGraphManager.getLatestNode(sessionId)
    globalPlotGraphManager.addNode(
        PlotNode(
            id = UUID.randomUUID().toString(), sessionId = sessionId, parentId = parent?.id,
            title = (choiceText ?: userText).take(40), level = level ?: "normal",
            scene = listOfNotNull(choiceId?.let { "selected_choice_id" to it }).toMap(),
            messages = listOf(mapOf("role" to "user", "content" to userText), mapOf("role" to "assistant", "content" to reply)),
        ),
    )
}
