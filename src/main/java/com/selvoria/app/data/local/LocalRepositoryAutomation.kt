/*
 * Works out when tasks, workflows and proactive chats should next run, and keeps one WorkManager
 * one-time request per target under the unique name "type_id". nextRunMillis turns a trigger and
 * its config into epoch millis, using nextCronMillis and cronField for cron. scheduleTask and
 * scheduleWorkflow write that time to the row as next_run before passing it to enqueueAutomation,
 * which enqueues a delayed request or cancels the name when the time is null. runAutomationPrompt
 * and runProactiveTurn do the AI work once a request runs, and both throw when the model reports
 * an error.
 */
package com.selvoria.app.data.local

import androidx.work.ExistingWorkPolicy
import androidx.work.OneTimeWorkRequestBuilder
import androidx.work.WorkManager
import androidx.work.workDataOf
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import com.selvoria.app.data.local.ai.LocalAiStreamCallbacks
import com.selvoria.app.data.local.db.LocalMessageEntity
import com.selvoria.app.data.local.db.LocalSessionEntity
import com.selvoria.app.data.local.db.LocalTaskEntity
import com.selvoria.app.data.local.db.LocalWorkflowEntity
import java.time.Instant
import java.time.LocalDateTime
import java.time.ZoneId
import java.time.format.DateTimeFormatter
import java.time.temporal.ChronoUnit
import java.util.UUID
import java.util.concurrent.TimeUnit

// 定时任务、工作流与主动聊天的调度：每个目标一个 WorkManager 一次性任务（唯一名「类型_id」），
// 到点由 AutomationWorker 运行，运行完经 handleAutomationWorkerFinished 排下一次。

/** 配置 JSON 文本 → 对象；不是对象时为 null。 */
internal fun configOf(text: String?): JsonObject? =
    runCatching { JsonParser.parseString(text).asJsonObject }.getOrNull()

/**
 * Only non-blank primitives come back, so a number 30 reads as "30", while objects, arrays, null
 * and blank strings give null.
 */
internal fun JsonObject.str(key: String): String? = get(key)?.takeIf { it.isJsonPrimitive }?.asString?.takeIf { it.isNotBlank() }

private val RUN_AT = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm")

/**
 * [trigger] 的下一次运行时间（毫秒）：cron 看 config.cron，interval 为现在加 config.interval_minutes 分钟，
 * run_at 为 config.run_at（yyyy-MM-dd HH:mm，本地时间，已过去的不算）；manual 与无效的配置为 null。
 */
internal fun nextRunMillis(trigger: String, config: JsonObject?, now: Long = System.currentTimeMillis()): Long? = when (trigger) {
    "cron" -> config?.str("cron")?.let { nextCronMillis(it, now) }
    "interval" -> config?.str("interval_minutes")?.toLongOrNull()?.takeIf { it > 0 }?.let { now + it * 60_000 }
    "run_at" -> config?.str("run_at")
        ?.let { runCatching { LocalDateTime.parse(it, RUN_AT).atZone(ZoneId.systemDefault()).toInstant().toEpochMilli() }.getOrNull() }
        ?.takeIf { it > now }
    else -> null
}

/** 带时间的触发方式配置无效时抛出（保存时检查）。 */
internal fun requireSchedulable(trigger: String, config: JsonObject?) {
    // run_at is always accepted, even when it is past or unparsable, because it skips the
    // nextRunMillis check. interval needs a positive whole number of minutes, and cron needs a
    // match within about a year.
    require(trigger == "manual" || trigger == "run_at" || nextRunMillis(trigger, config) != null) { "触发配置无效：$trigger ${config ?: ""}" }
}

/**
 * 五段 cron（分 时 日 月 周，支持 * , - /；周日为 0 或 7）在 [after] 之后的下一次，本地时区，逐分钟找，
 * 一年内没有则为 null；写错的表达式也是 null。
 */
internal fun nextCronMillis(expr: String, after: Long, zone: ZoneId = ZoneId.systemDefault()): Long? {
    val parts = expr.trim().split(Regex("\\s+")).takeIf { it.size == 5 } ?: return null
    // The day-of-week range 0..7 lets both 0 and 7 stand for Sunday.
    val ranges = listOf(0..59, 0..23, 1..31, 1..12, 0..7)
    // The `return null` inside the inline mapIndexed leaves nextCronMillis itself, so one bad
    // field makes the whole expression null.
    val sets = parts.mapIndexed { i, p -> runCatching { cronField(p, ranges[i]) }.getOrNull() ?: return null }
    // The search starts at the next whole minute, so a match at [after] is never returned again;
    // for example, an after of 09:15:30 gives 09:16 as the first candidate.
    var t = Instant.ofEpochMilli(after).atZone(zone).truncatedTo(ChronoUnit.MINUTES).plusMinutes(1)
    // At most 366*24*60 = 527040 minutes are checked, about one year.
    repeat(366 * 24 * 60) {
        // DayOfWeek.value runs from 1 (Monday) to 7 (Sunday), and % 7 turns Sunday into 0, so a 7
        // in the set is checked separately.
        val dow = t.dayOfWeek.value % 7
        // Minute, hour, day of month, month and day of week must all match together.
        if (t.minute in sets[0] && t.hour in sets[1] && t.dayOfMonth in sets[2] && t.monthValue in sets[3] &&
            (dow in sets[4] || (dow == 0 && 7 in sets[4]))
        ) return t.toInstant().toEpochMilli()
        t = t.plusMinutes(1)
    }
    return null
}

private fun cronField(field: String, range: IntRange): Set<Int> = field.split(',').flatMap { part ->
    val base = part.substringBefore('/')
    // The step defaults to 1 when there is no '/'. A non-numeric step or bound throws, which the
    // runCatching in nextCronMillis turns into null.
    val step = part.substringAfter('/', "1").toInt()
    val r = when {
        base == "*" -> range
        '-' in base -> base.substringBefore('-').toInt()..base.substringAfter('-').toInt()
        '/' in part -> base.toInt()..range.last
        else -> base.toInt()..base.toInt()
    }
    // A zero step or an out-of-range bound (minute 60, month 0) fails here, so the whole
    // expression becomes null.
    require(step > 0 && r.first in range && r.last in range)
    r.step(step).toList()
}.toSet()

/** 为 [type]/[id] 排下一次（[at] 为 null 时取消已排的）。[replaceExisting] 为 false 时已排的保留。 */
private fun LocalRepository.enqueueAutomation(type: String, id: String, at: Long?, replaceExisting: Boolean) {
    // With no app context, nothing is scheduled and nothing is cancelled.
    val wm = WorkManager.getInstance(appContext ?: return)
    val name = "${type}_$id"
    if (at == null) {
        wm.cancelUniqueWork(name)
        return
    }
    val request = OneTimeWorkRequestBuilder<AutomationWorker>()
        .setInitialDelay((at - System.currentTimeMillis()).coerceAtLeast(0), TimeUnit.MILLISECONDS)
        .setInputData(workDataOf(AutomationWorker.KEY_TYPE to type, AutomationWorker.KEY_TARGET to id))
        .build()
    // REPLACE swaps out a pending request under the same name, and KEEP leaves it in place and
    // drops the new one.
    wm.enqueueUniqueWork(name, if (replaceExisting) ExistingWorkPolicy.REPLACE else ExistingWorkPolicy.KEEP, request)
}

/**
 * Passing a null time always cancels the unique work for that target.
 */
internal fun LocalRepository.cancelAutomation(type: String, id: String) = enqueueAutomation(type, id, null, true)

/** 按任务的触发方式排下一次并记下 next_run；停用或没有下一次时清掉。 */
suspend fun LocalRepository.scheduleTask(task: LocalTaskEntity, replaceExisting: Boolean) {
    // A disabled task, or one with no next time, gets null here, which clears next_run and cancels
    // its work.
    val next = if (task.enabled) nextRunMillis(task.trigger, configOf(task.configJson)) else null
    db.taskDao().updateNextRun(task.id, next?.let(::isoOfMillis))
    enqueueAutomation("task", task.id, next, replaceExisting)
}

/** 工作流只有 cron 触发会自动运行。 */
suspend fun LocalRepository.scheduleWorkflow(workflow: LocalWorkflowEntity, replaceExisting: Boolean) {
    // Any trigger other than cron yields null, so scheduling such a workflow cancels any pending
    // run.
    val next = if (workflow.enabled && workflow.trigger == "cron") nextRunMillis("cron", configOf(workflow.configJson)) else null
    db.workflowDao().updateNextRun(workflow.id, next?.let(::isoOfMillis))
    enqueueAutomation("workflow", workflow.id, next, replaceExisting)
}

/** 主动聊天：会话的 proactive_chat 里 interval_minutes（默认 60）分钟后角色主动发一条消息。 */
fun LocalRepository.scheduleProactiveSession(session: LocalSessionEntity, replaceExisting: Boolean) {
    // Missing, non-numeric or non-positive values fall back to 60. For example, "30" schedules now
    // + 1,800,000 ms.
    val minutes = configOf(session.proactiveChat)?.str("interval_minutes")?.toLongOrNull()?.takeIf { it > 0 } ?: 60
    enqueueAutomation("proactive", session.id, System.currentTimeMillis() + minutes * 60_000, replaceExisting)
}

/**
 * 让 AI 回答一条自动化提示词：有会话时作为该会话的一轮聊天（回复存进会话），否则一次性调用聊天队列，
 * 问答记进 [history]（工作流的后一步能看到前一步）。失败时抛出。
 */
internal suspend fun LocalRepository.runAutomationPrompt(
    prompt: String,
    sessionId: String?,
    history: MutableList<Map<String, Any?>> = mutableListOf(),
) {
    require(prompt.isNotBlank()) { "提示词为空" }
    // In a session, failures come back as flow events that the collector gathers, and check then
    // throws with the gathered text.
    if (!sessionId.isNullOrBlank()) {
        val collector = AutomationPromptFailureCollector("")
        chatWithPipeline(sessionId, prompt).collect(collector)
        check(collector.failure.isEmpty()) { collector.failure }
        return
    }
    // history is changed in place, and the user prompt stays in it even if the call below fails.
    history += mapOf("role" to "user", "content" to prompt)
    // The stop callback always returns false, so this call is never cancelled from here.
    val result = aiClient.chatOnceWithFailover(queueFor("chat"), history, emptyMap(), "", { false }, LocalAiStreamCallbacks())
    result.error?.let { throw IllegalStateException(it) }
    // Only successful replies are added, so a later workflow step sees each earlier question and
    // answer.
    history += mapOf("role" to "assistant", "content" to result.content)
    LocalLogger.i("Automation", "回复：${result.content.take(200)}")
}

/** 主动聊天的一轮：角色看着最近的对话主动说一句，存为助手消息。 */
internal suspend fun LocalRepository.runProactiveTurn(sessionId: String) {
    // A missing session returns quietly, with no error.
    val session = sessionDao.getById(sessionId) ?: return
    val character = session.characterId?.let { characterDao.getById(it) }
    // The messages are the character's system line (when there is a character), the last 20
    // context messages, and a fixed user nudge that is never stored.
    val messages = listOfNotNull(character?.let { mapOf("role" to "system", "content" to "你是${it.name}。${it.description}") }) +
        listAiContextMessages(sessionId).takeLast(20) +
        mapOf("role" to "user", "content" to "（用户有一阵没说话了，请以你的身份主动发起一句自然的对话。）")
    val result = aiClient.chatOnceWithFailover(queueFor("chat"), messages, emptyMap(), sessionId, { false }, LocalAiStreamCallbacks())
    result.error?.let { throw IllegalStateException(it) }
    val now = nowIso()
    messageDao.upsert(LocalMessageEntity(UUID.randomUUID().toString(), sessionId, "assistant", result.content, timestamp = now, createdAt = now))
    // Refreshes the session preview (first 200 characters) and recounts messages after the insert.
    sessionDao.touch(sessionId, result.content.take(200), messageDao.listBySession(sessionId).size, now)
}
