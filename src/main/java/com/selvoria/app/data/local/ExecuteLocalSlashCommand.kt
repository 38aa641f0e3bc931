/*
 * Runs local slash commands through a name-keyed registry. executeLocalSlashCommand first
 * publishes a running card and looks the command up. It runs the command with a callback that both
 * forwards and persists each card, then closes the card as done or error. Finally it stores the
 * reply as an assistant message with the local-command source and refreshes the session summary.
 * Any exception becomes the reply text, so a failing command still yields a message.
 * localCommandCompletionEvents gives callers the end-of-turn events to emit afterwards.
 */
package com.selvoria.app.data.local

import com.selvoria.app.data.local.db.LocalAiModelEntity
import com.selvoria.app.data.local.db.LocalMessageEntity
import com.selvoria.app.data.local.db.LocalSessionEntity
import com.selvoria.app.data.model.Message
import com.selvoria.app.data.model.ThinkingCard
import com.selvoria.app.data.model.ThinkingStep
import com.selvoria.app.data.remote.RealtimeEvent
import java.util.UUID

/** 本地命令的消息（命令本身与它的回复）的来源标记：不进发给模型的历史，聊天页可单独删除。 */
const val LOCAL_COMMAND_SOURCE = "local_command"

fun isLocalCommandMessage(message: Message): Boolean = message.source == LOCAL_COMMAND_SOURCE

/**
 * 一条本地斜杠命令：经 [card] 报告进度（更新命令的进度卡片），返回回复文本；抛出的异常成为失败的回复。
 */
fun interface LocalSlashCommand {
    suspend fun run(repository: LocalRepository, session: LocalSessionEntity, model: LocalAiModelEntity, command: LocalParsedCommand, card: suspend (ThinkingCard) -> Unit): String
}

/** 命令表：名字 → 说明与实现。各功能（小说、漫画下载等）在这里登记自己的命令。 */
object LocalSlashCommands {
    /**
     * A LinkedHashMap keeps registration order for the help text, and registering an existing name
     * again replaces its entry in place.
     */
    val commands = LinkedHashMap<String, Pair<String, LocalSlashCommand>>()

    fun register(name: String, description: String, command: LocalSlashCommand) {
        commands[name] = description to command
    }

    fun helpText(): String = "可用命令：\n" + commands.entries.joinToString("\n") { "/${it.key} — ${it.value.first}" }

    init {
        // Registered in the object's init, so help always comes first, ahead of commands
        // registered later.
        register("help", "列出可用命令") { _, _, _, _, _ -> helpText() }
    }
}

/**
 * 执行一条斜杠命令：命令的进度卡片（挂在命令消息 [commandParentId] 上）经 [onCard] 随时送出并保存，
 * 结束后存下回复消息并返回它。未知命令回复可用命令列表。
 */
suspend fun LocalRepository.executeLocalSlashCommand(
    session: LocalSessionEntity,
    activeModel: LocalAiModelEntity,
    command: LocalParsedCommand,
    commandParentId: String,
    onCard: suspend (ThinkingCard) -> Unit,
): Message {
    // The card id comes from the command message's id, so every report and the persisted card
    // share one id.
    var card = ThinkingCard(
        id = "command-$commandParentId", title = "执行 /${command.name}", status = "running",
        steps = listOf(ThinkingStep("command", "解析命令", "done", "/${command.name} ${command.argText}".trim())),
    )
    suspend fun report(next: ThinkingCard) {
        card = next
        onCard(next)
        // Each card is persisted as soon as it is sent, including the final one.
        ThinkingCardPersister(this, commandParentId, next).persist()
    }
    report(card)
    val entry = LocalSlashCommands.commands[command.name]
    val outcome = if (entry == null) {
        Result.failure(IllegalArgumentException("未知命令：/${command.name}\n${LocalSlashCommands.helpText()}"))
    } else {
        // runCatching turns any Throwable from the command into a failed outcome, and the
        // command's card callback goes through report.
        runCatching { entry.second.run(this, session, activeModel, command) { report(it) } }
    }
    val ok = outcome.isSuccess
    // A failure's reply is its message, or the exception's simple class name when the message is
    // null. An unknown command's message already contains the help listing.
    val text = outcome.getOrElse { it.message ?: it.javaClass.simpleName }
    // card holds the last card the command reported, so the closing step is appended after the
    // command's own steps.
    report(card.copy(status = if (ok) "done" else "error", steps = card.steps + ThinkingStep("done", if (ok) "完成" else "失败", if (ok) "done" else "error")))
    val now = nowIso()
    val reply = LocalMessageEntity(UUID.randomUUID().toString(), session.id, "assistant", text, timestamp = now, createdAt = now, source = LOCAL_COMMAND_SOURCE)
    messageDao.upsert(reply)
    // The message count is read after the reply is stored, and the preview keeps at most 200
    // characters.
    sessionDao.touch(session.id, text.take(200), messageDao.listBySession(session.id).size, now)
    return toMessage(reply)
}

/** 命令结束后发出的事件：与一轮对话的结尾相同，聊天页据此重读消息。 */
fun localCommandCompletionEvents(sessionId: String, message: Message): List<RealtimeEvent> = listOf(
    RealtimeEvent.NewMessage(),
    RealtimeEvent.StreamEnd(sessionId),
    RealtimeEvent.ForegroundComplete(sessionId),
    RealtimeEvent.ReplyPostProcessed(sessionId, listOfNotNull(message.content)),
)
